// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.convert;

import okhttp3.ResponseBody;

/** The response body as a string (null without a body). */
public class StringConvert implements Converter<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
