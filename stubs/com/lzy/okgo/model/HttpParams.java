// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Request parameters; a key may carry several values (sent as repeated key=value pairs). */
public class HttpParams {
    private final LinkedHashMap<String, List<String>> mUrlParams = new LinkedHashMap<>();

    public HttpParams() {
    }

    /** Sets the key to this one value (null keys or values are ignored). */
    public void put(String key, String value) {
        if (key != null && value != null) {
            List<String> values = new ArrayList<>();
            values.add(value);
            mUrlParams.put(key, values);
        }
    }

    public void put(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    /** Adds the values to those the key already has. */
    public void putUrlParams(String key, List<String> values) {
        if (key == null || values == null) {
            return;
        }
        List<String> list = mUrlParams.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mUrlParams.put(key, list);
        }
        for (String value : values) {
            if (value != null) {
                list.add(value);
            }
        }
    }

    public void put(HttpParams params) {
        if (params != null) {
            for (Map.Entry<String, List<String>> e : params.mUrlParams.entrySet()) {
                putUrlParams(e.getKey(), e.getValue());
            }
        }
    }

    public Map<String, List<String>> getUrlParams() {
        return mUrlParams;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : mUrlParams.entrySet()) {
            for (String value : e.getValue()) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(value);
            }
        }
        return sb.toString();
    }
}
