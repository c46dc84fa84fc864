// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** What a handler answers: status, body bytes, content type and an optional session cookie. */
final class Reply {
    final int status;
    final byte[] body;
    final String contentType;
    String setCookie;

    Reply(int status, byte[] body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    static Reply text(int status, String s) {
        return new Reply(status, s.getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
    }

    static Reply text(String s) {
        return text(200, s);
    }

    /** Plain body {@code true}, for the callers that compare the body exactly. */
    static Reply ok() {
        return text("true");
    }

    static Reply json(Object o) {
        return json(200, o);
    }

    static Reply json(int status, Object o) {
        return new Reply(status, Js.G.toJson(o).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    /** {"flag":b}; also satisfies the callers that only look for the substring "true". */
    static Reply flag(boolean b) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", b);
        return json(o);
    }

    /** A non-200 answer with a short text the app shows as a tip. */
    static Reply fail(String msg) {
        return text(400, msg);
    }
}
