// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory store, seeded from orgs.json, users.json, dicts.json and seed.json. Everything
 * the app adds lands here. Tests read it through the public getters. The server locks the store
 * while a request runs; tests should read it between requests.
 */
public final class Store {
    final Map<String, Org> orgs = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, JsonArray> dicts = new LinkedHashMap<>();
    /** Issue type domains (big types), each {id, domainName, statKey, types:[{id,issueTypeName,content}]}. */
    final JsonArray issueTypeDomains;
    /** Other seeded settings: appVersion, dayConfig, pictures. */
    final JsonObject config;
    final List<IssueRec> issues = new ArrayList<>();
    /** Named tables of app-added (and some seeded) records, each a JSON object with an "id". */
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();
    private long nextId = 1000;

    // table names
    public static final String BASE_INFO = "baseInfo";
    public static final String JOB_CONTENTS = "jobContents";
    public static final String TEAMS = "serviceTeams";
    public static final String MEMBERS = "teamMembers";
    public static final String RECORDS = "serviceRecords";
    public static final String MOOD_LOGS = "moodLogs";
    public static final String COMMENTS = "comments";
    public static final String DIARIES = "workDiaries";
    public static final String MESSAGES = "messages";
    public static final String GROUPS = "groups";
    public static final String SIGNS = "signs";
    public static final String MY_EVENTS = "myEvents";
    public static final String GPS = "gpsPoints";

    private Store(JsonObject seed) {
        issueTypeDomains = seed.getAsJsonArray("issueTypes");
        config = seed.getAsJsonObject("config");
        for (String t : new String[]{BASE_INFO, JOB_CONTENTS, TEAMS, MEMBERS, RECORDS, MOOD_LOGS, COMMENTS,
                DIARIES, MESSAGES, GROUPS, SIGNS, MY_EVENTS, GPS}) {
            tables.put(t, new ArrayList<>());
            if (seed.has(t)) {
                for (JsonElement e : seed.getAsJsonArray(t)) {
                    tables.get(t).add(e.getAsJsonObject());
                }
            }
        }
    }

    /** Loads a fresh store from the seed files. */
    static Store load() {
        Store s = new Store(read("seed.json").getAsJsonObject());
        for (JsonElement e : read("orgs.json").getAsJsonArray()) {
            Org o = Js.G.fromJson(e, Org.class);
            s.orgs.put(o.id, o);
        }
        for (JsonElement e : read("users.json").getAsJsonArray()) {
            User u = Js.G.fromJson(e, User.class);
            s.users.put(u.id, u);
        }
        for (Map.Entry<String, JsonElement> e : read("dicts.json").getAsJsonObject().entrySet()) {
            s.dicts.put(e.getKey(), e.getValue().getAsJsonArray());
        }
        return s;
    }

    /** Reads a data file as a class-path resource, else from stubs/server/ under the working directory. */
    private static JsonElement read(String name) {
        try {
            InputStream in = BackendServer.class.getResourceAsStream(name);
            if (in == null) {
                File f = new File("stubs/server/" + name);
                if (!f.exists()) {
                    f = new File("server/" + name);
                }
                in = Files.newInputStream(f.toPath());
            }
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed file " + name + ": " + e, e);
        }
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    /** Keeps an upload and gives it an id and a download path. */
    Upload keep(Upload u) {
        u.id = newId();
        files.put(u.id, u);
        return u;
    }

    // ---- organisations ----

    public List<Org> orgs() {
        return new ArrayList<>(orgs.values());
    }

    public Org org(String id) {
        return id == null ? null : orgs.get(id.trim());
    }

    public List<Org> children(String id) {
        List<Org> out = new ArrayList<>();
        for (Org o : orgs.values()) {
            if (id != null && id.equals(o.parentId)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The org and everything below it. */
    public List<Org> subtree(String id) {
        List<Org> out = new ArrayList<>();
        Org root = org(id);
        if (root != null) {
            out.add(root);
            for (int i = 0; i < out.size(); i++) {
                out.addAll(children(out.get(i).id));
            }
        }
        return out;
    }

    /** True when org id lies in the subtree of ancestor (or is it). */
    public boolean isUnder(String id, String ancestor) {
        for (Org o = org(id); o != null; o = org(o.parentId)) {
            if (o.id.equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    /** Orgs selected by a scope word: sameGrade = the org only, directJurisdiction = it and its children, else the subtree. */
    List<String> scope(String orgId, String scope) {
        List<String> out = new ArrayList<>();
        if ("sameGrade".equals(scope)) {
            out.add(orgId);
        } else if ("directJurisdiction".equals(scope)) {
            out.add(orgId);
            for (Org c : children(orgId)) {
                out.add(c.id);
            }
        } else {
            for (Org o : subtree(orgId)) {
                out.add(o.id);
            }
        }
        return out;
    }

    /** The seeded settings (appVersion, gps, ...); tests change them to offer an update. */
    public JsonObject config() {
        return config;
    }

    // ---- users ----

    public List<User> users() {
        return new ArrayList<>(users.values());
    }

    public User user(String id) {
        return id == null ? null : users.get(id);
    }

    public User userByAccount(String account) {
        for (User u : users.values()) {
            if (u.userName.equals(account)) {
                return u;
            }
        }
        return null;
    }

    public List<User> usersOf(String orgId) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u.orgId.equals(orgId)) {
                out.add(u);
            }
        }
        return out;
    }

    // ---- dictionaries and issue types ----

    public JsonArray dict(String domainName) {
        JsonArray a = dicts.get(domainName);
        return a == null ? new JsonArray() : a;
    }

    /** One dictionary entry by id, or null. */
    JsonObject dictItem(String domainName, String id) {
        for (JsonElement e : dict(domainName)) {
            if (Js.s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The small issue type with this id, with its domain attached, or null. */
    JsonObject issueType(String id) {
        for (JsonElement d : issueTypeDomains) {
            for (JsonElement t : d.getAsJsonObject().getAsJsonArray("types")) {
                if (Js.s(t.getAsJsonObject(), "id").equals(id)) {
                    JsonObject o = t.getAsJsonObject().deepCopy();
                    o.add("issueTypeDomain", Js.obj("id", Js.s(d.getAsJsonObject(), "id"),
                            "domainName", Js.s(d.getAsJsonObject(), "domainName")));
                    return o;
                }
            }
        }
        return null;
    }

    /** The issue type domain (big type) with this id, or null. */
    JsonObject issueDomain(String id) {
        for (JsonElement d : issueTypeDomains) {
            if (Js.s(d.getAsJsonObject(), "id").equals(id)) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- issues ----

    public List<IssueRec> issues() {
        return new ArrayList<>(issues);
    }

    public IssueRec issue(String id) {
        for (IssueRec i : issues) {
            if (i.id.equals(id)) {
                return i;
            }
        }
        return null;
    }

    /** The issue that has (or had) this step id. */
    public IssueRec issueByStep(String stepId) {
        for (IssueRec i : issues) {
            if (i.stepIds.contains(stepId)) {
                return i;
            }
        }
        return null;
    }

    // ---- other records ----

    /** A named table of records (see the constants); the live list. */
    public List<JsonObject> table(String name) {
        return tables.get(name);
    }

    JsonObject find(String table, String id) {
        for (JsonObject o : tables.get(table)) {
            if (Js.s(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    public List<JsonObject> serviceTeams() {
        return table(TEAMS);
    }

    public List<JsonObject> teamMembers() {
        return table(MEMBERS);
    }

    public List<JsonObject> serviceRecords() {
        return table(RECORDS);
    }

    public List<JsonObject> moodLogs() {
        return table(MOOD_LOGS);
    }

    public List<JsonObject> comments() {
        return table(COMMENTS);
    }

    public List<JsonObject> workDiaries() {
        return table(DIARIES);
    }

    public List<JsonObject> messages() {
        return table(MESSAGES);
    }

    public List<JsonObject> groups() {
        return table(GROUPS);
    }

    public List<JsonObject> signs() {
        return table(SIGNS);
    }

    public List<JsonObject> myEvents() {
        return table(MY_EVENTS);
    }

    public List<JsonObject> jobContents() {
        return table(JOB_CONTENTS);
    }

    /** Seeded people and houses (service objects, statistics, search). */
    public List<JsonObject> baseInfo() {
        return table(BASE_INFO);
    }

    public Upload file(String id) {
        return files.get(id);
    }

    public List<Upload> files() {
        return new ArrayList<>(files.values());
    }
}
