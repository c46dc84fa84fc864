package com.aldelin.lib.http;

/**
 * 实现基础的网络回调方法--简化的
 */
public interface HttpCallback {
    /**
     * 请求成功
     * 
     * @param retMsg
     *            服务器返回的内容
     * @param tag
     */
    public void onSuccess(String retMsg, Object tag);

    /**
     * 请求出现异常
     * 
     * @param err
     *            异常错误信息
     * @param tag
     */
    public void onError(String err, Object tag);

}
