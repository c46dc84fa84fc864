// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.model;

import okhttp3.Call;

/** The outcome of a request: the converted body, or the exception (none when the server answered with an error status). */
public final class Response<T> {
    private T mBody;
    private Throwable mException;
    private Call mRawCall;
    private okhttp3.Response mRawResponse;

    public static <T> Response<T> success(T body, Call rawCall, okhttp3.Response rawResponse) {
        Response<T> r = new Response<>();
        r.mBody = body;
        r.mRawCall = rawCall;
        r.mRawResponse = rawResponse;
        return r;
    }

    public static <T> Response<T> error(Throwable exception, Call rawCall, okhttp3.Response rawResponse) {
        Response<T> r = new Response<>();
        r.mException = exception;
        r.mRawCall = rawCall;
        r.mRawResponse = rawResponse;
        return r;
    }

    public T body() {
        return mBody;
    }

    public Throwable getException() {
        return mException;
    }

    public Call getRawCall() {
        return mRawCall;
    }

    public okhttp3.Response getRawResponse() {
        return mRawResponse;
    }
}
