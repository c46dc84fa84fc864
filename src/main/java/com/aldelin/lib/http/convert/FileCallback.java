/*
 * Adapts an OkGo file download to the app's HttpCallback. A FileConvert bound to this object
 * writes the body into the given directory and name, and OkGo then calls onStart,
 * downloadProgress, and either onSuccess or onError. Each hook reads the listener and tag from the
 * HttpRequest at the moment it runs. Start and progress events reach the listener only when it is
 * an HttpProgressCallback. Failures go through StringCallback.handError, so downloads report the
 * same error codes as string requests.
 */
package com.aldelin.lib.http.convert;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.aldelin.lib.http.HttpCallback;
import com.aldelin.lib.http.HttpClient;
import com.aldelin.lib.http.HttpProgressCallback;
import com.aldelin.lib.http.HttpRequest;
import com.aldelin.lib.util.TQLog;

import java.io.File;

import okhttp3.Response;

public class FileCallback extends AbsCallback<File> {
    private static final String TAG = "HttpClient";
    private FileConvert mConvert ;
    protected HttpRequest mRequest;

    public FileCallback(HttpRequest mRequest, String destFileDir, String destFileName) {
        this.mConvert = new FileConvert(destFileDir,destFileName);
        // Registering this callback on the converter is what lets FileConvert report write
        // progress back into downloadProgress.
        this.mConvert.setCallback(this);
        this.mRequest = mRequest;
    }

    @Override
    public File convertResponse(Response response) throws Throwable {
        File file = mConvert.convertResponse(response);
        // The body is already written to disk here, so closing the response only releases the
        // connection.
        response.close();
        return file;
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
        // A null body skips both the listener and the log, so the listener is not told anything in
        // that case.
        if (response.body() != null){
            File file = response.body();
            HttpCallback callback = mRequest.getCallBack();
            if (callback != null){
                callback.onSuccess(file.getPath(),mRequest.getTag());
            }
            log(file.getPath());
        }
    }

    @Override
    public void onStart(Request<File, ? extends Request> request) {
        HttpCallback callback = mRequest.getCallBack();
        if (callback != null && callback instanceof HttpProgressCallback){
            ((HttpProgressCallback)callback).onStart("开始下载",mRequest.getTag());
        }
    }


    @Override
    public void downloadProgress(Progress progress) {
        log("downloadProgress: "+progress.toString());
        HttpCallback callback = mRequest.getCallBack();
        if (callback != null && callback instanceof HttpProgressCallback){

            ((HttpProgressCallback)callback).onProgress((int)(progress.fraction * 100),mRequest.getTag());
            ((HttpProgressCallback)callback).onProgressDetail((int)(progress.fraction * 100),progress.currentSize,progress.totalSize,progress.speed,mRequest.getTag());
        }
    }

    protected void log(String msg) {
        if (HttpClient.getInstance().isEnableLog()) {
            TQLog.e(TAG, msg);
        }
    }


    @Override
    public void onError(com.lzy.okgo.model.Response<File> response) {

        log("请求失败: ");
        HttpCallback callback = mRequest.getCallBack();
        Object tag = mRequest.getTag();
        StringCallback.handError(response,callback,tag);
    }


}
