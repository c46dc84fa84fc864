package com.aldelin.sgcp.util.http;

/**
 * Result of an HttpSender run, called on the main thread: onReceive with the body on success,
 * onFail with the error text otherwise; the tags are the ones the sender was given.
 */
public interface HttpCallback {
    void onReceive(String result, int... tags);

    void onFail(String result, int... tags);
}
