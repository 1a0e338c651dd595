package com.calvetra.sdk.qtracker.core.iface;

/**
 * Storage of the access token, kept with its type prefix (e.g. "bearer abc").
 */
public interface QToken {
    /**
     * True when a token is held, was saved for this server and has not expired.
     */
    boolean isTokenAvailable(String server);

    /**
     * The token with its type prefix, ready for an Authorization header; null when none is held.
     */
    String token();

    void saveToken(String server, String token, long expiredAtMillis);

    void removeToken();
}
