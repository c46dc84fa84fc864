// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;

/**
 * A request being put together (tag, headers, params; the global common headers and params are
 * included from the start) and sent with {@link #execute}. R is the concrete request type, returned
 * by the setters.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String mUrl;
    protected Object mTag;
    protected final HttpHeaders mHeaders = new HttpHeaders();
    protected final HttpParams mParams = new HttpParams();

    protected Request(String url) {
        mUrl = url;
        mHeaders.put(OkGo.getInstance().getCommonHeaders());
        mParams.put(OkGo.getInstance().getCommonParams());
    }

    /** Marks the request for OkGo.cancelTag. */
    public R tag(Object tag) {
        mTag = tag;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        mHeaders.put(headers);
        return (R) this;
    }

    public R params(Map<String, String> params) {
        mParams.put(params);
        return (R) this;
    }

    /** null is ignored. */
    public R params(HttpParams params) {
        mParams.put(params);
        return (R) this;
    }

    /** The okhttp request to send; the callback gets upload progress if the body reports it. */
    protected abstract okhttp3.Request buildRequest(Callback<T> callback) throws IOException;

    protected okhttp3.Request.Builder newBuilder() {
        Headers.Builder headers = new Headers.Builder();
        if (HttpHeaders.hasAcceptLanguage()) {
            headers.set("Accept-Language", HttpHeaders.getAcceptLanguage());
        }
        if (HttpHeaders.hasUserAgent()) {
            headers.set("User-Agent", HttpHeaders.getUserAgent());
        }
        for (String name : mHeaders.getNames()) {
            headers.set(name, mHeaders.get(name));
        }
        return new okhttp3.Request.Builder().headers(headers.build()).tag(mTag);
    }

    /**
     * Sends the request: onStart now, convertResponse on the network thread, then on the main thread
     * onSuccess, or onError (with the exception for a failed call or conversion; with only the raw
     * response for a non-2xx status). I/O failures are retried OkGo's retry count times; a
     * cancelled request reports nothing.
     */
    public void execute(final Callback<T> callback) {
        callback.onStart(this);
        final OkGo okGo = OkGo.getInstance();
        okhttp3.Request request;
        try {
            request = buildRequest(callback);
        } catch (final Exception e) {
            okGo.getDelivery().post(() -> callback.onError(Response.<T>error(e, null, null)));
            return;
        }
        okGo.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            private int mRetries;

            @Override
            public void onFailure(Call call, final IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                if (mRetries < okGo.getRetryCount()) {
                    mRetries++;
                    call.clone().enqueue(this);
                    return;
                }
                okGo.getDelivery().post(() -> callback.onError(Response.<T>error(e, call, null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    okGo.getDelivery().post(() -> callback.onError(Response.<T>error(null, call, response)));
                    return;
                }
                try {
                    final T body = callback.convertResponse(response);
                    okGo.getDelivery().post(() -> {
                        if (!call.isCanceled()) {
                            callback.onSuccess(Response.success(body, call, response));
                        }
                    });
                } catch (final Throwable t) {
                    response.close();
                    if (!call.isCanceled()) {
                        okGo.getDelivery().post(() -> callback.onError(Response.<T>error(t, call, response)));
                    }
                }
            }
        });
    }
}
