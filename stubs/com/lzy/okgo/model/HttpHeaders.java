// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.model;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Request headers (one value per name, in insertion order), plus helpers for HTTP dates and the
 * process-wide Accept-Language / User-Agent (sent with every request once set).
 */
public class HttpHeaders {
    private static String sAcceptLanguage;
    private static String sUserAgent;
    private final LinkedHashMap<String, String> mHeaders = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    public HttpHeaders(String key, String value) {
        put(key, value);
    }

    /** Null keys or values are ignored. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            mHeaders.put(key, value);
        }
    }

    public void put(HttpHeaders headers) {
        if (headers != null) {
            mHeaders.putAll(headers.mHeaders);
        }
    }

    public String get(String key) {
        return mHeaders.get(key);
    }

    public String remove(String key) {
        return mHeaders.remove(key);
    }

    public void clear() {
        mHeaders.clear();
    }

    public Set<String> getNames() {
        return mHeaders.keySet();
    }

    @Override
    public String toString() {
        return "HttpHeaders{" + mHeaders + "}";
    }

    public final String toJSONString() {
        return new JSONObject(mHeaders).toString();
    }

    private static SimpleDateFormat gmtFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM y HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /** Milliseconds of an HTTP date such as "Wed, 03 Sep 2014 07:06:57 GMT" (0 if it can't be read). */
    public static long getDate(String gmtTime) {
        try {
            return parseGMTToMillis(gmtTime);
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    public static String getDate(long milliseconds) {
        return formatMillisToGMT(milliseconds);
    }

    /** Milliseconds of an Expires header (-1, already expired, if it can't be read, e.g. "0"). */
    public static long getExpiration(String expiresTime) {
        try {
            return parseGMTToMillis(expiresTime);
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }

    /** Milliseconds of a Last-Modified header (0 if it can't be read). */
    public static long getLastModified(String lastModified) {
        return getDate(lastModified);
    }

    /** The Cache-Control value, or the Pragma value when there is no Cache-Control. */
    public static String getCacheControl(String cacheControl, String pragma) {
        return cacheControl != null ? cacheControl : pragma;
    }

    public static void setAcceptLanguage(String acceptLanguage) {
        sAcceptLanguage = acceptLanguage;
    }

    /** The language set, else the device's, e.g. "zh-CN". */
    public static String getAcceptLanguage() {
        if (sAcceptLanguage != null) {
            return sAcceptLanguage;
        }
        Locale locale = Locale.getDefault();
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    /** The agent set, else the system's http.agent, else "okhttp". */
    public static String getUserAgent() {
        if (sUserAgent != null) {
            return sUserAgent;
        }
        String agent = System.getProperty("http.agent");
        return agent != null && !agent.isEmpty() ? agent : "okhttp";
    }

    /** Whether setAcceptLanguage / setUserAgent were called; requests only send them then. */
    public static boolean hasAcceptLanguage() {
        return sAcceptLanguage != null;
    }

    public static boolean hasUserAgent() {
        return sUserAgent != null;
    }

    public static long parseGMTToMillis(String gmtTime) throws ParseException {
        if (gmtTime == null) {
            throw new ParseException("null date", 0);
        }
        Date date = gmtFormat().parse(gmtTime);
        return date.getTime();
    }

    public static String formatMillisToGMT(long timeStamp) {
        return gmtFormat().format(new Date(timeStamp));
    }
}
