package com.aldelin.lib.http;

/**
 * 比HttpCallback 更具扩展 可以获取到转换后对象的回调方法
 */
public interface HttpObjectCallback  extends HttpProgressCallback {

	/**
	 * 请求成功
	 * @param tag
	 * @param retMsg 服务器返回的内容
	 * @param convertedObject  转换后的对象数据
	 */
    public void onSuccess(Object tag, String retMsg, Object convertedObject);

}
