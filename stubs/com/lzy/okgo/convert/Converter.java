// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.convert;

/** Turns an okhttp response into the result type; runs on the network thread. */
public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
