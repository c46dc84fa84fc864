// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/** Logs each request and response through java.util.logging (logger named by the tag) at the colour level. */
public class HttpLoggingInterceptor implements Interceptor {
    /**
     * This stub's Level has only NONE and BODY, while OkGo's own enum also has BASIC and HEADERS;
     * here anything but NONE logs the lines, headers and text bodies.
     */
    public enum Level {
        /** Nothing is logged (the default). */
        NONE,
        /** Request and response lines, headers and text bodies. */
        BODY
    }

    private static final long MAX_BODY = 64 * 1024;
    private final Logger mLogger;
    private volatile Level mPrintLevel = Level.NONE;
    private volatile java.util.logging.Level mColorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        mLogger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        mPrintLevel = level != null ? level : Level.NONE;
    }

    public void setColorLevel(java.util.logging.Level level) {
        mColorLevel = level != null ? level : java.util.logging.Level.INFO;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (mPrintLevel == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder sb = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url()).append('\n');
        sb.append(request.headers());
        if (request.body() != null && isText(request.body().contentType())) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            sb.append(buffer.readUtf8());
        }
        mLogger.log(mColorLevel, sb.toString());
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            mLogger.log(mColorLevel, "<-- HTTP FAILED: " + e);
            throw e;
        }
        sb = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.message()).append(' ')
                .append(response.request().url()).append(" (").append((System.nanoTime() - start) / 1000000).append("ms)\n");
        sb.append(response.headers());
        if (response.body() != null && isText(response.body().contentType())) {
            sb.append(response.peekBody(MAX_BODY).string());
        }
        mLogger.log(mColorLevel, sb.toString());
        return response;
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("html") || subtype.contains("x-www-form-urlencoded");
    }
}
