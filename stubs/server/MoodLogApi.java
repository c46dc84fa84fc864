// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Mood logs (民情日志): own and subordinates' logs, comments, attachments. */
final class MoodLogApi extends Api {
    /** Upload part name -> PeopleLog list field. */
    private static final String[][] PARTS = {{"attachFiles", "peopleLogFiles"},
            {"contentAttachFiles", "peopleLogContentFiles"}, {"summaryAttachFiles", "peopleLogSummaryFiles"}};

    MoodLogApi(BackendServer b) {
        super(b);
    }

    @Override
    void register() {
        b.on("moodlog_list", r -> list(r, false));
        b.on("sublog_list", r -> list(r, true));
        b.on("moodlog_add", r -> save(r, null));
        b.on("service_record_add_to_mood_log", r -> save(r, null));
        b.on("moodlog_update", r -> edit(s.find(Store.MOOD_LOGS, r.p("peopleLog.id", "")), l -> save(r, l)));
        b.on("moodlog_view", r -> {
            JsonObject l = s.find(Store.MOOD_LOGS, r.p("peopleLog.id", ""));
            return l == null ? Reply.fail("日志不存在") : Reply.json(log(l));
        });
        b.on("moodlog_delete", r -> {
            // The app sends the list size here instead of the id; only the user's own logs go.
            s.moodLogs().removeIf(l -> r.list("logIds").contains(Js.s(l, "id")) && r.user.userName.equals(Js.s(l, "createUser")));
            return Reply.ok();
        });
        b.on("commentlog_list", this::comments);
        b.on("commentlog_save", this::comment);
        b.on("attachment_delete", r -> {
            for (JsonObject l : s.moodLogs()) {
                for (String[] p : PARTS) {
                    Js.removeById(Js.a(l, p[1]), r.p("peopleLogAttachFile.id", ""));
                }
            }
            return Reply.ok();
        });
    }

    /** Search fields shared by the three tabs. */
    private static boolean matches(Req r, JsonObject l) {
        String p = "searchPeopleLogVo.";
        return Js.has(Js.s(l, "title"), r.p(p + "title")) && Js.has(Js.s(l, "address"), r.p(p + "address"))
                && Js.has(Js.s(l, "belonger"), r.p(p + "belonger")) && Js.between(Js.s(l, "publishDate"), null, r.p(p + "endDate"));
    }

    /** Own logs, or (sub) the logs of others in orgId's area. */
    private Reply list(Req r, boolean sub) {
        String org = orgParam(r, "orgId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : Js.newestFirst(s.moodLogs())) {
            boolean mine = r.user.userName.equals(Js.s(l, "createUser"));
            boolean keep = sub ? !mine && s.isUnder(Js.s(l, "orgId"), org) : mine;
            if (keep && matches(r, l)) {
                rows.add(log(l));
            }
        }
        return Reply.json(Js.page(rows, r, 20));
    }

    private JsonObject log(JsonObject l) {
        JsonObject o = l.deepCopy();
        o.add("organization", orgJson(Js.s(l, "orgId")));
        JsonArray comments = new JsonArray();
        for (JsonObject c : s.comments()) {
            if (Js.s(c, "logId").equals(Js.s(l, "id"))) {
                comments.add(c);
            }
        }
        o.add("comments", comments);
        o.addProperty("commentNums", comments.size());
        return o;
    }

    private Reply save(Req r, JsonObject l) {
        JsonObject f = Js.form(r, "peopleLog.");
        f.remove("id");
        f.remove("organization");
        if (l == null) {
            l = Js.obj("id", s.newId(), "createUser", r.user.userName, "createDate", Js.today(),
                    "publishDate", Js.today(), "belonger", r.user.name);
            for (String[] p : PARTS) {
                l.add(p[1], new JsonArray());
            }
            s.moodLogs().add(l);
        }
        Js.merge(l, f);
        l.addProperty("orgId", orgParam(r, "peopleLog.organization.id"));
        for (String[] p : PARTS) {
            for (JsonElement e : keep(r.files(p[0]))) {
                Js.a(l, p[1]).add(e);
            }
        }
        return Reply.ok();
    }

    /** Comments made by the user. */
    private Reply comments(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : Js.newestFirst(s.comments())) {
            JsonObject l = s.find(Store.MOOD_LOGS, Js.s(c, "logId"));
            if (r.user.userName.equals(Js.s(c, "commentUserAccount")) && l != null && matches(r, l)) {
                JsonObject o = c.deepCopy();
                o.add("peopleLog", log(l));
                rows.add(o);
            }
        }
        return Reply.json(Js.page(rows, r, 20));
    }

    private Reply comment(Req r) {
        String text = r.p("comment.comments", "");
        if (s.find(Store.MOOD_LOGS, r.p("logId", "")) == null) {
            return Reply.fail("日志不存在");
        }
        if (text.trim().isEmpty() || text.length() > 100) {
            return Reply.fail("评论内容须为1-100字");
        }
        s.comments().add(Js.obj("id", s.newId(), "logId", r.p("logId"), "comments", text, "commentUser", r.user.name,
                "commentUserAccount", r.user.userName, "commentTime", Js.today()));
        return Reply.ok();
    }
}
