/*
 * Holds everything needed for one HTTP request: the URL, parameters, headers, callback, caller
 * tag, optional response conversion settings and body format. These are mutable fields, filled by
 * the constructor and setters and read back through the HttpRequest getters. The body counts as
 * JSON when either the deprecated flag is set or the content type is APPLICATION_JSON. The JSON
 * text itself comes only from setJsonBody.
 */
package com.aldelin.lib.http;

public class BaseHttpRequest implements HttpRequest {

    String mUrl;
    RequestParams mParams;
    HttpHeader mHttpHeader;
    HttpCallback mCallback;
    Object mTag;
    HttpConvertObjType mHttpConvertObjType;


    /**
     * isPostJsonBody ORs this with mContentType, so setting it true forces JSON whatever content
     * type is stored.
     */
    boolean mIsJsonBody;// 兼容之前的设置方式
    String jsonBody;// 真正提交的json

    /**
     * Stays multipart form data until setContentType changes it.
     */
    ContentType mContentType = ContentType.MULTIPART_FORM_DATA;

    public BaseHttpRequest(String url, RequestParams parmas, HttpCallback callback, Object tag) {
        super();
        mUrl = url;
        mParams = parmas;
        mCallback = callback;
        mTag = tag;
        mHttpHeader = new HttpHeader();
    }

    @Override
    public String getRequestUrl() {
        return mUrl;
    }

    @Override
    public RequestParams getRequestParams() {
        // A null parameter set yields a new empty RequestParams on each call, and that object is
        // not stored, so values put into it are not kept; attach a set with setParams instead.
        if (mParams == null) {
            return new RequestParams();
        }
        return mParams;
    }

    @Override
    public HttpCallback getCallBack() {
        return mCallback;
    }

    @Override
    public Object getTag() {
        return mTag;
    }

    @Override
    public HttpHeader getHttpHeader() {
        // setHttpHeader can store null, so the header is rebuilt here and kept, and later puts on
        // it persist.
        if (mHttpHeader == null) {
            mHttpHeader = new HttpHeader();
        }
        return mHttpHeader;
    }

    @Override
    public HttpConvertObjType getConvertObjType() {
        return mHttpConvertObjType;
    }

    @Override
    public boolean isPostJsonBody() {
        // For example, content type MULTIPART_FORM_DATA with the legacy flag true still returns
        // true.
        return mIsJsonBody || ContentType.APPLICATION_JSON == mContentType;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setParams(RequestParams params) {
        mParams = params;
    }

    public void setHttpHeader(HttpHeader httpHeader) {
        mHttpHeader = httpHeader;
    }

    public void setCallback(HttpCallback callback) {
        mCallback = callback;
    }

    public void setTag(Object tag) {
        mTag = tag;

    }

    public void setConvertObjType(HttpConvertObjType convertObjType) {
        mHttpConvertObjType = convertObjType;
    }

    /**
     * 废弃之前的设置方法 用 post json 更直观
     *
     * @param isJsonBody
     */
    @Deprecated
    public void setIsJsonBody(boolean isJsonBody) {
        mIsJsonBody = isJsonBody;
    }

    /**
     * 设置真正的json
     *
     * @param json
     */
    public void setJsonBody(String json) {
        jsonBody = json;
    }

    @Override
    public String jsonBody() {
        return jsonBody;
    }

    /**
     * 设置contenttype值
     *
     * @param contentType
     */
    public void setContentType(ContentType contentType) {
        mContentType = contentType;
    }

    /**
     * 返回当前的contentType
     *
     * @return
     */
    @Override
    public ContentType getContentType() {
        return mContentType;
    }
}
