package com.aldelin.lib.http;

/**
 * Read side used when sending. isPostJsonBody and getContentType both describe the body format,
 * and in BaseHttpRequest APPLICATION_JSON alone already makes isPostJsonBody true.
 */
public interface HttpRequest {

    /**
     * 获取请求的网址
     *
     * @return
     */
    public String getRequestUrl();

    /**
     * 请求所携带的参数 --会一次上传到服务器
     *
     * @return
     */
    public RequestParams getRequestParams();

    /**
     * 获取协议头
     *
     * @return
     */
    public HttpHeader getHttpHeader();

    /**
     * 请求的回调方法
     *
     * @return
     */
    public HttpCallback getCallBack();

    /**
     * 用于调用者想记录什么东西可以写在这里 这里只是做存储 其他的不做解析---随后都可以取出来直接使用 可以返回null
     *
     * @return
     */
    public Object getTag();

    /**
     * 返回真正提交的json 
     *
     * @return
     */
    String jsonBody();

    /**
     * 是否真的提交json--兼容
     *
     * @return
     */
    public boolean isPostJsonBody();

    /**
     * 获取转换的方式类型
     *
     * @return
     */
    public HttpConvertObjType getConvertObjType();

    /**
     * 获取contenttype
     *
     * @return
     */
    ContentType getContentType();

}
