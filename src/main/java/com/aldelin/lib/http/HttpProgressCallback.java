package com.aldelin.lib.http;

/**
 * 扩展HttpCallback 支持图片/文件上传的进度
 */
public interface HttpProgressCallback extends HttpCallback {

    /**
     * 在请求之前想做做什么也可以
     *
     * @param url 请求的网址
     * @param tag
     */
    public void onStart(String url, Object tag);

    /**
     * @deprecated 推荐使用 onProgressDetail
     */
    public void onProgress(final int progress, Object tag);

    /**
     * @param progress      上传进度
     * @param currentSize   总共已完成上传的大小
     * @param totalSize     总大小
     * @param networkSpeed  网络上传的速度
     * @param tag
     */
    public void onProgressDetail(int progress, long currentSize, long totalSize, long networkSpeed, Object tag);

}
