// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Keeps cookies in memory, per host that set them; subclasses also write them somewhere lasting. */
public class MemoryCookieStore implements CookieStore {
    private final Map<String, Map<String, Cookie>> mCookies = new LinkedHashMap<>();

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        Map<String, Cookie> hostCookies = hostCookies(url.host());
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            String key = cookie.name() + "@" + cookie.domain() + cookie.path();
            if (cookie.expiresAt() < now) {
                hostCookies.remove(key);
            } else {
                hostCookies.put(key, cookie);
            }
        }
        persist(url.host(), new ArrayList<>(hostCookies.values()));
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : getAllCookie()) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getAllCookie() {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map<String, Cookie> hostCookies : mCookies.values()) {
            for (Cookie cookie : hostCookies.values()) {
                if (cookie.expiresAt() >= now) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    private Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> hostCookies = mCookies.get(host);
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<>();
            mCookies.put(host, hostCookies);
        }
        return hostCookies;
    }

    /** Called with all cookies of a host after they changed; here nothing is written. */
    protected void persist(String host, List<Cookie> cookies) {
    }

    /** Turns stored cookies back into memory: one Set-Cookie line per cookie, as written by {@link #toText}. */
    protected synchronized void restore(String host, String text) {
        HttpUrl url = new HttpUrl.Builder().scheme("http").host(host).build();
        Map<String, Cookie> hostCookies = hostCookies(host);
        long now = System.currentTimeMillis();
        for (String line : text.split("\n")) {
            Cookie cookie = line.isEmpty() ? null : Cookie.parse(url, line);
            if (cookie != null && cookie.expiresAt() >= now) {
                hostCookies.put(cookie.name() + "@" + cookie.domain() + cookie.path(), cookie);
            }
        }
    }

    /** The lasting (non-session) cookies as Set-Cookie lines. */
    protected static String toText(List<Cookie> cookies) {
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                sb.append(cookie).append('\n');
            }
        }
        return sb.toString();
    }
}
