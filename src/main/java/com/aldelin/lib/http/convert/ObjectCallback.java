/*
 * Extends the string callback so that a successful body is also turned into an object by the given
 * HttpConvertObjType; start, upload progress and error handling are inherited.
 */
package com.aldelin.lib.http.convert;

import com.lzy.okgo.model.Response;
import com.aldelin.lib.http.HttpCallback;
import com.aldelin.lib.http.HttpConvertObjType;
import com.aldelin.lib.http.HttpObjectCallback;
import com.aldelin.lib.http.HttpRequest;

public class ObjectCallback extends StringCallback {
    private HttpConvertObjType mConvertObjType;

    public ObjectCallback(HttpRequest request, HttpConvertObjType convert) {
        super(request);
        mConvertObjType = convert;
    }

    @Override
    public void onSuccess(Response<String> response) {
        log("请求成功: ");
        String result = response.body();
        // Parsing runs before the null check, so parseConvertObject must accept a null body.
        Object convertObject = mConvertObjType.parseConvertObject(result);
        HttpCallback callback = mRequest.getCallBack();
        // Only an HttpObjectCallback listener is notified; a plain HttpCallback receives neither
        // success nor error from this method.
        if (callback != null && callback instanceof HttpObjectCallback){
            Object tag = mRequest.getTag();
            if (result == null){
                log("result = null");
                callback.onError("Error",tag);
            }else {
                log("result = "+ result);
                ((HttpObjectCallback)callback).onSuccess(convertObject,result, tag);
            }
        }
        printHttpLogInfo(response);
    }


    @Override
    public void onError(Response<String> response) {
        super.onError(response);
    }

}
