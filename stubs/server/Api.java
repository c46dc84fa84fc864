// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;

/** Base of the handler classes: access to the server and its store, plus shared lookups. */
abstract class Api {
    final BackendServer b;
    final Store s;

    Api(BackendServer b) {
        this.b = b;
        this.s = b.store();
    }

    /** Adds this area's paths to the server's routing table. */
    abstract void register();

    /** The first of the named parameters that names a known org, else the user's own org. */
    String orgParam(Req r, String... names) {
        for (String n : names) {
            String v = r.p(n, null);
            if (v != null && s.org(v) != null) {
                return v;
            }
        }
        return r.user.orgId;
    }

    /** Keeps the uploads and returns their AttachFile JSON. */
    JsonArray keep(List<Upload> files) {
        JsonArray a = new JsonArray();
        for (Upload u : files) {
            a.add(s.keep(u).toJson());
        }
        return a;
    }

    /** An edit of a record that must exist: a 400 tip when it does not. */
    static Reply edit(JsonObject found, java.util.function.Function<JsonObject, Reply> save) {
        return found == null ? Reply.fail("记录不存在") : save.apply(found);
    }

    /** Org JSON for an id, or null. */
    JsonElement orgJson(String id) {
        Org o = s.org(id);
        return o == null ? JsonNull.INSTANCE : o.toJson();
    }
}
