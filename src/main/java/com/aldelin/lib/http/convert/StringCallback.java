/*
 * Bridges OkGo string requests to the app's HttpCallback. convertResponse reads the body as text,
 * then OkGo calls onSuccess or onError, and both forward to the listener and tag held by the
 * HttpRequest before dumping request and response headers to the log. handError and
 * printHttpLogInfo are static so that FileCallback and ObjectCallback reuse the same failure
 * mapping and logging. Every log line passes through the static log helper, which stays silent
 * unless HttpClient has logging enabled.
 */
package com.aldelin.lib.http.convert;

import android.text.TextUtils;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.aldelin.lib.http.HttpCallback;
import com.aldelin.lib.http.HttpClient;
import com.aldelin.lib.http.HttpProgressCallback;
import com.aldelin.lib.http.HttpRequest;
import com.aldelin.lib.util.TQLog;

import java.util.Set;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

public class StringCallback extends AbsCallback <String>{
    /**
     * Sent in place of the full exception message whenever that message contains this text, so
     * listeners can compare against one fixed value.
     */
    public static final String ERROR_TIME_OUT = "timeout";
    /**
     * Sent when the failed response carries neither an exception nor a raw response.
     */
    public static final String ERROR_NO_RESPONSE = "ERROR_NORESPONSE";
    private static final String TAG = "HttpClient";

    private com.lzy.okgo.convert.StringConvert mConvert;
    protected HttpRequest mRequest;

    public StringCallback(HttpRequest mRequest){
        this.mRequest = mRequest;
        this.mConvert = new com.lzy.okgo.convert.StringConvert();
    }
    @Override
    public String convertResponse(Response response) throws Throwable {
        String body = mConvert.convertResponse(response);
        // The whole body is already in the returned string, so closing here only frees the
        // connection.
        response.close();
        return body;
    }
    @Override
    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
        HttpCallback callback = mRequest.getCallBack();
        Object tag = mRequest.getTag();
        log("请求成功: ");
        String result = response.body();
        // A null body is reported to the listener as the generic error "Error" instead of a
        // success.
        if (result == null){
            log("result = null");
            if (callback != null){
                callback.onError("Error",tag);
            }

        }else {
            log("result = "+ result);
            if (callback != null){
                callback.onSuccess(result, tag);
            }

        }
        printHttpLogInfo(response);
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<String> response) {

        log("请求失败: ");
        log("result = "+ response.body());
        HttpCallback callback = mRequest.getCallBack();
        Object tag = mRequest.getTag();
        handError(response,callback,tag);
    }

    /**
     * Picks one message in a fixed order. An exception message "connect timeout" yields "timeout",
     * an exception with an empty message yields "Error", no exception but a raw response yields
     * "Error", and neither yields ERROR_NORESPONSE. With a null callback nothing is reported, but
     * the headers are still logged.
     */
    public static void handError(com.lzy.okgo.model.Response response,HttpCallback callback,Object tag){
        if (callback != null){
            if (response.getException() != null){
                String errorMsg = response.getException().getMessage();
                if (!TextUtils.isEmpty(errorMsg)){
                    log(errorMsg);
                    if (errorMsg.contains(ERROR_TIME_OUT)){
                        callback.onError(ERROR_TIME_OUT,tag);
                    }else {
                        callback.onError(errorMsg,tag);
                    }
                }else {
                    callback.onError("Error",tag);
                }
            }else if (response.getRawResponse() != null){
                callback.onError("Error",tag);
            }else {
                callback.onError(ERROR_NO_RESPONSE,tag);
            }
        }
        printHttpLogInfo(response);

    }


    /**
     * Logs the method, URL and request headers from the raw call, then the URL, status code and
     * headers from the raw response. "--" is written for whichever side is missing.
     */
    public static void printHttpLogInfo(com.lzy.okgo.model.Response response){
        if (response != null && HttpClient.getInstance().isEnableLog()){
            Call call = response.getRawCall();
            if (call != null) {
                Headers requestHeadersString = call.request().headers();
                Set<String> names = requestHeadersString.names();
                StringBuilder requestHeader = new StringBuilder();
                StringBuilder requestState = new StringBuilder();
                requestState.append("请求方式：").append(call.request().method()).append("\n")
                        .append("url：").append(call.request().url());
                log("requestState: "+ requestState.toString());
                // Headers.get returns the last value for a repeated name, so only one value per
                // header name is logged.
                for (String key : names) {
                    String text = requestHeadersString.get(key);
                    requestHeader.append(key).append(" ： ").append(text).append("\n");
                }
                log("requestHeader: "+ requestHeader.toString());
            }else {
                log("requestState: --");
                log("requestHeader: --");
            }
            okhttp3.Response rawResponse = response.getRawResponse();
            if (rawResponse != null){
                Headers responseHeadersString = rawResponse.headers();
                Set<String> names = responseHeadersString.names();
                StringBuilder responseState = new StringBuilder();
                responseState.append("url ： ").append(rawResponse.request().url()).append("\n\n");
                responseState.append("stateCode ： ").append(rawResponse.code()).append("\n");
                for (String key : names) {
                    String text = responseHeadersString.get(key);
                    responseState.append(key).append(" ： ").append(text).append("\n");
                }
                log("responseHeader: "+ responseState.toString());
            }else {
                log("responseHeader: --");
            }

        }
    }

    /**
     * Static so that the static handError and printHttpLogInfo can log too.
     */
    public static  void log(String msg) {
        if (HttpClient.getInstance().isEnableLog()) {
            TQLog.e(TAG, msg);
        }
    }


    @Override
    public void onStart(Request<String, ? extends Request> request) {
        HttpCallback callback = mRequest.getCallBack();
        // Uses the upload label because this callback also serves upload requests.
        if (callback != null && callback instanceof HttpProgressCallback){
            ((HttpProgressCallback)callback).onStart("开始上传",mRequest.getTag());
        }
    }

    @Override
    public void uploadProgress(Progress progress) {
        log("uploadProgress: "+progress.toString());
        HttpCallback callback = mRequest.getCallBack();
        if (callback != null && callback instanceof HttpProgressCallback){
            ((HttpProgressCallback)callback).onProgress((int)(progress.fraction * 100),mRequest.getTag());
        }
    }

}
