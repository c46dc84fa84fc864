/*
 * Wraps OkGo's HttpHeaders so callers add, read and remove headers through this class, and turns
 * the collected pairs into an OkHttp Headers object. Instance methods all work on the one wrapped
 * store. The static methods forward the date, expiry, Last-Modified, cache-control, language and
 * user-agent helpers to HttpHeaders. They are static calls, not tied to any instance's headers.
 */
package com.aldelin.lib.http;

import com.lzy.okgo.model.HttpHeaders;

import java.text.ParseException;
import java.util.Set;

import okhttp3.Headers;

/**
 * http协议头的包装
 */

public class HttpHeader {

    /**
     * Created by both constructors and never reassigned, so the instance methods use it without a
     * null check.
     */
    private HttpHeaders mHttpHeaders;

    public HttpHeader() {
        mHttpHeaders = new HttpHeaders();
    }

    /**
     * 自定义协议头
     *
     * @param key
     * @param value
     */
    public HttpHeader(String key, String value) {
        // Starts the store with one header already set.
        mHttpHeaders = new HttpHeaders(key, value);
    }

    public HttpHeaders getHeaders() {
        return mHttpHeaders;
    }

    public okhttp3.Headers getOkHttpHeaders() {

        // Builds a new OkHttp Headers on each call; OkHttp Headers are immutable, so later changes
        // to this wrapper do not reach a result already built.
        okhttp3.Headers.Builder builder = new Headers.Builder();
        Set<String> strings = getNames();
        // If getNames returns null, nothing is added and an empty Headers object is returned.
        if (strings != null) {
            for (String s : strings) {
                String s1 = get(s);
                // Builder.set replaces any value already added under the name, so each name
                // appears once, carrying the value that get returns for it.
                builder.set(s, s1);
            }
        }
        return builder.build();
    }

    /**
     * 添加头协议
     *
     * @param key
     * @param value
     */
    public void put(String key, String value) {
        mHttpHeaders.put(key, value);
    }

    /**
     * 添加头协议
     *
     * @param headers
     */
    public void put(HttpHeaders headers) {
        mHttpHeaders.put(headers);
    }

    /**
     * 获取头协议
     *
     * @param key
     */
    public String get(String key) {
        return mHttpHeaders.get(key);
    }

    /**
     * 删除头协议
     */
    public String remove(String key) {
        return mHttpHeaders.remove(key);
    }

    /**
     * 清空头协议
     */
    public void clear() {
        mHttpHeaders.clear();
    }

    /**
     * 返回所有的名字
     *
     * @return
     */
    public Set<String> getNames() {
        return mHttpHeaders.getNames();
    }

    @Override
    public String toString() {
        return mHttpHeaders.toString();
    }

    public final String toJSONString() {
        return mHttpHeaders.toJSONString();
    }


    /**
     * 解析时间: 如：Wed, 03 Sep 2014 07:06:57 GMT
     *
     * @param gmtTime
     * @return
     */
    public static long getDate(String gmtTime) {
        return HttpHeaders.getDate(gmtTime);
    }

    /**
     * 返回格式化好的时间: 如:Wed, 03 Sep 2014 07:06:57 GMT
     *
     * @param milliseconds
     * @return
     */
    public static String getDate(long milliseconds) {
        return HttpHeaders.getDate(milliseconds);
    }


    /**
     * 用来转换Expires头
     *
     * @param expiresTime
     * @return
     */
    public static long getExpiration(String expiresTime) {
        return HttpHeaders.getExpiration(expiresTime);
    }


    /**
     * 用来转换Last-Modified头
     *
     * @param lastModified
     * @return
     */
    public static long getLastModified(String lastModified) {
        return HttpHeaders.getLastModified(lastModified);
    }

    /**
     * 用来转换头中的Cache-Control字段
     *
     * @param cacheControl
     * @param pragma
     * @return
     */
    public static String getCacheControl(String cacheControl, String pragma) {
        return HttpHeaders.getCacheControl(cacheControl, pragma);
    }


    /**
     * 设置语言国家编码
     *
     * @param acceptLanguage eg "zh-CN"
     */
    public static void setAcceptLanguage(String acceptLanguage) {
        // Static: this goes to HttpHeaders as a whole, not to this wrapper's store.
        HttpHeaders.setAcceptLanguage(acceptLanguage);
    }

    /**
     * 获取语言国家编码
     *
     * @return
     */
    public static String getAcceptLanguage() {
        return HttpHeaders.getAcceptLanguage();
    }


    /**
     * 设置userAgent
     *
     * @param userAgent
     */
    public static void setUserAgent(String userAgent) {
        // Like setAcceptLanguage, a static call independent of any instance.
        HttpHeaders.setUserAgent(userAgent);
    }


    /**
     * 获取userAgent
     *
     * @return
     */
    public static String getUserAgent() {
        return HttpHeaders.getUserAgent();
    }

    /**
     * 这个方法可以把一个GMT的时间格式字符串转换为时间戳 (1970-1-1 0:0:0开始的毫秒数) 如：Wed, 03 Sep 2014 07:06:57 GMT
     *
     * @param gmtTime
     * @return
     */
    public static long parseGMTToMillis(String gmtTime) throws ParseException {
        // Unlike getDate(String), this declares ParseException, so callers must handle a string
        // that cannot be parsed.
        return HttpHeaders.parseGMTToMillis(gmtTime);
    }

    /**
     * 这个方法可以把一个时间戳(1970-1-1 0:0:0开始的毫秒数)转换为GMT的时间格式字符串 如：Wed, 03 Sep 2014 07:06:57 GMT
     *
     * @param timeStamp
     * @return
     */
    public static String formatMillisToGMT(long timeStamp) {
        return HttpHeaders.formatMillisToGMT(timeStamp);
    }


}
