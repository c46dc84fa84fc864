// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * What a request reports to: onStart before it is sent (caller's thread), convertResponse on the
 * network thread, then onSuccess or onError and the progress calls on the main thread.
 */
public interface Callback<T> extends Converter<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void uploadProgress(Progress progress);

    void downloadProgress(Progress progress);
}
