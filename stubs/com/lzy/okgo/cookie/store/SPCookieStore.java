// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/** Cookies in memory, the lasting ones also kept in SharedPreferences "okgo_cookie" (one entry per host). */
public class SPCookieStore extends MemoryCookieStore {
    private final SharedPreferences mPrefs;

    public SPCookieStore(Context context) {
        mPrefs = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
            if (e.getValue() instanceof String) {
                restore(e.getKey(), (String) e.getValue());
            }
        }
    }

    @Override
    protected void persist(String host, List<Cookie> cookies) {
        mPrefs.edit().putString(host, toText(cookies)).apply();
    }
}
