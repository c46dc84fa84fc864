// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Where a CookieJarImpl keeps cookies. */
public interface CookieStore {
    /** Stores the cookies a response from url set (an expired cookie removes the stored one). */
    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /** The unexpired cookies to send to url. */
    List<Cookie> loadCookie(HttpUrl url);

    /** All unexpired cookies. */
    List<Cookie> getAllCookie();
}
