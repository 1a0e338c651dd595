package com.calvetra.sdk.qtracker.data.listener;

/**
 * Result of a QService request, delivered on the main thread. statusCode is the HTTP status, or
 * -1 when the reply could not be parsed.
 */
public interface QServiceCallback<T> {
    void onSuccess(T data, int statusCode);

    void onDataError(int statusCode);

    void onNetworkError();
}
