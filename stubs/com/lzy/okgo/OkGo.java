// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/**
 * Holds the shared OkHttpClient and the global settings (retry count, common headers and params)
 * and starts requests. Callbacks are delivered on the main thread.
 */
public class OkGo {
    private static OkGo sInstance;
    private Application mContext;
    private OkHttpClient mOkHttpClient;
    private int mRetryCount;
    private HttpHeaders mCommonHeaders;
    private HttpParams mCommonParams;
    private Handler mDelivery;

    public static synchronized OkGo getInstance() {
        if (sInstance == null) {
            sInstance = new OkGo();
        }
        return sInstance;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application application) {
        mContext = application;
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
        return this;
    }

    /** The client set by setOkHttpClient, else a default one. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        return mOkHttpClient;
    }

    /** Accepted for compatibility; there is no response cache, every request goes to the network. */
    public OkGo setCacheMode(CacheMode cacheMode) {
        return this;
    }

    /** How many times a request that failed with an I/O error is sent again. */
    public OkGo setRetryCount(int retryCount) {
        mRetryCount = Math.max(0, retryCount);
        return this;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    /** Headers added to every later request (null is ignored). */
    public OkGo addCommonHeaders(HttpHeaders headers) {
        if (headers != null) {
            if (mCommonHeaders == null) {
                mCommonHeaders = new HttpHeaders();
            }
            mCommonHeaders.put(headers);
        }
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return mCommonHeaders;
    }

    /** Parameters added to every later request (null is ignored). */
    public OkGo addCommonParams(HttpParams params) {
        if (params != null) {
            if (mCommonParams == null) {
                mCommonParams = new HttpParams();
            }
            mCommonParams.put(params);
        }
        return this;
    }

    public HttpParams getCommonParams() {
        return mCommonParams;
    }

    /** The client's cookie jar if it is a CookieJarImpl, else null. */
    public CookieJarImpl getCookieJar() {
        CookieJar jar = getOkHttpClient().cookieJar();
        return jar instanceof CookieJarImpl ? (CookieJarImpl) jar : null;
    }

    /** Cancels the queued and running requests with this tag; their callbacks are not called. */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelAll() {
        getOkHttpClient().dispatcher().cancelAll();
    }

    /** Runs the callback code on the main thread. */
    public synchronized Handler getDelivery() {
        if (mDelivery == null) {
            mDelivery = new Handler(Looper.getMainLooper());
        }
        return mDelivery;
    }
}
