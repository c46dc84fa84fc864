// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Work diaries (工作日志). */
final class DiaryApi extends Api {
    DiaryApi(BackendServer b) {
        super(b);
    }

    @Override
    void register() {
        b.on("workdiary_list", r -> {
            List<String> orgs = s.scope(orgParam(r, "organization.id"), r.p("searchChild", "all"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : Js.newestFirst(s.workDiaries())) {
                if (orgs.contains(Js.s(d, "orgId"))) {
                    rows.add(diary(d));
                }
            }
            return Reply.json(Js.page(rows, r, 15));
        });
        b.on("workdiary_view", r -> {
            JsonObject d = s.find(Store.DIARIES, r.p("workDiary.id", ""));
            return d == null ? Reply.fail("日志不存在") : Reply.json(diary(d));
        });
        b.on("workdiary_add", r -> save(r, null));
        b.on("workdiary_edit", r -> edit(s.find(Store.DIARIES, r.p("workDiary.id", "")), d -> save(r, d)));
        b.on("workdiary_delete", r -> {
            s.workDiaries().removeIf(d -> r.list("selectedIds").contains(Js.s(d, "id")));
            return Reply.ok();
        });
        b.on("workdiary_deleteWorkDiaryAttachFile", r -> {
            for (JsonObject d : s.workDiaries()) {
                Js.removeById(Js.a(d, "workDiaryFiles"), r.p("workDiaryAttachFile.id", ""));
            }
            return Reply.ok();
        });
    }

    private JsonObject diary(JsonObject d) {
        JsonObject o = d.deepCopy();
        o.add("organization", orgJson(Js.s(d, "orgId")));
        return o;
    }

    private Reply save(Req r, JsonObject d) {
        JsonObject f = Js.form(r, "workDiary.");
        f.remove("id");
        f.remove("organization");
        if (d == null) {
            d = Js.obj("id", s.newId(), "createUser", r.user.userName, "workUserName", r.user.name,
                    "workTime", Js.today(), "createDate", Js.today());
            d.add("workDiaryFiles", new JsonArray());
            s.workDiaries().add(d);
        }
        Js.merge(d, f);
        d.addProperty("orgId", orgParam(r, "workDiary.organization.id"));
        for (JsonElement e : keep(r.files("file"))) {
            Js.a(d, "workDiaryFiles").add(e);
        }
        return Reply.ok();
    }
}
