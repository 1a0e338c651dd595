/*
 * Keeps one access token for one server: saveToken sets the in-memory copy and persists it with
 * server and expiry, removeToken wipes both, and isTokenAvailable checks them on each call.
 */
package com.calvetra.sdk.qtracker.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvetra.sdk.qtracker.core.iface.QToken;

/**
 * A {@link QToken} kept in memory and persisted in SharedPreferences with its server and expiry
 * (epoch milliseconds).
 */
public class QBasicToken implements QToken {
    private static final String PREFERENCE_NAME = "qtracker_token";
    private static final String KEY_SERVER = "server";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXPIRED_AT = "expiredAt";

    private SharedPreferences mPreferences;
    private String mToken;

    public QBasicToken(Context context) {
        this.mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Server and expiry are not cached here; they are read from preferences at each check.
        this.mToken = mPreferences.getString(KEY_TOKEN, null);
    }

    @Override
    public boolean isTokenAvailable(String server) {
        // A missing server reads as "" and a missing expiry as 0, so both fail; the comparison is
        // strict, e.g. expiry 5000 passes at 4999 but not at 5000.
        return mToken != null
                && mPreferences.getString(KEY_SERVER, "").equals(server)
                && System.currentTimeMillis() < mPreferences.getLong(KEY_EXPIRED_AT, 0);
    }

    /**
     * Not checked against server or expiry.
     */
    @Override
    public String token() {
        return mToken;
    }

    @Override
    public void saveToken(String server, String token, long expiredAtMillis) {
        // Set in memory first, so token() sees it before apply() finishes writing.
        this.mToken = token;
        mPreferences.edit()
                .putString(KEY_SERVER, server)
                .putString(KEY_TOKEN, token)
                .putLong(KEY_EXPIRED_AT, expiredAtMillis)
                .apply();
    }

    @Override
    public void removeToken() {
        this.mToken = null;
        // clear() drops every key in the preference file.
        mPreferences.edit().clear().apply();
    }
}
