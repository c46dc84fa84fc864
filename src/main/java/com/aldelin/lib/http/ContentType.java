package com.aldelin.lib.http;

/**
 * 用于选择数据提交的时候使用哪种方式
 */

public enum ContentType {
    /**
     * multipart/form-data请求.可以包含文件在内的业务数据
     */
    MULTIPART_FORM_DATA,

    /**
     * x-www-form-urlencoded请求。不能包含文件。只包含普通的业务数据
     */
    APPLICATION_X_WWW_FORM_URLENCODED,

    /**
     * json请求
     */
    APPLICATION_JSON
}
