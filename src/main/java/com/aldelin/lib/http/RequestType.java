package com.aldelin.lib.http;

/**
 * 请求的类型 对应请求的方式
 */

public interface RequestType {
    /**
     * get请求
     */
    public static final String ACTION_GET = "get";

    /**
     * post请求
     */
    public static final String ACTION_POST = "post";

    /**
     * post请求-同步
     */
    public static final String ACTION_POST_SYNC = "postSync";

    /**
     * get请求-同步
     */
    public static final String ACTION_GET_SYNC = "getSync";

    /**
     * 上传文件-不带参数
     */
    public static final String ACTION_UPLOAD_FILE = "uploadFile";

    /**
     * 上传多文件-不带参数
     */
    public static final String ACTION_UPLOAD_MULTI_FILE = "uploadMultiFile";

    /**
     * 上传同名文件-不带参数
     */
    public static final String ACTION_UPLOAD_MULTI_FILE_SAME_KEY = "uploadMultiFileSameKey";

    /**
     * 上传文件-带参数
     */
    public static final String ACTION_UPLOAD_FILE_WITH_PARAMS = "uploadFileWithParams";

    /**
     * 上传多文件-带参数
     */
    public static final String ACTION_UPLOAD_MULTI_FILE_WITH_PARAMS = "uploadMultiFileWithParams";

    /**
     * 上传同名文件-带参数
     */
    public static final String ACTION_UPLOAD_MULTI_FILE_SAME_KEY_WITH_PARAMS = "uploadMultiFileSameKeyWithParams";

    /**
     * 下载文件
     */
    public static final String ACTION_DOWNLOAD_FILE = "downloadFile";

}
