package com.calvetra.sdk.qtracker.data.listener;

/**
 * Result of a QDataManager call, delivered on the main thread.
 */
public interface QDataCallback<T> {
    void onSuccess(T data);

    /**
     * code is the HTTP status of a failed request, or -1 for network, parse and conversion errors.
     */
    void onError(int code);
}
