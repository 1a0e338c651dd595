package com.calvetra.sdk.qtracker.core.listener;

/**
 * Result of QTracker.init(), called on the main thread.
 */
public interface AuthenticationListener {
    void onSuccess(String token);

    void onFail();
}
