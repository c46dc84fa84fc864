// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Service teams, team members, service records, and the object / member look-ups they use. */
final class ServiceApi extends Api {
    private static final String TEAM = "/serviceTeam/serviceTeamManage/";

    ServiceApi(BackendServer b) {
        super(b);
    }

    @Override
    void register() {
        b.onPath(TEAM + "findServiceTeams.json", this::teams);
        b.onPath(TEAM + "viewServiceTeam.json", r -> {
            JsonObject t = s.find(Store.TEAMS, r.p("serviceTeam.id", ""));
            return t == null ? Reply.fail("服务团队不存在") : Reply.json(team(t));
        });
        b.onPath(TEAM + "addServiceTeam.json", r -> saveTeam(r, null));
        b.onPath(TEAM + "editServiceTeam.json", r -> edit(s.find(Store.TEAMS, r.p("serviceTeam.id", "")), t -> saveTeam(r, t)));
        b.onPath(TEAM + "deleteServiceTeam.json", r -> delete(Store.TEAMS, r.list("selectedIds")));
        b.on("service_team_member_list", r -> {
            List<String> orgs = s.scope(orgParam(r, "serviceTeamMemberVo.org.id"), r.p("serviceTeamMemberVo.orgScope", "all"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : Js.newestFirst(s.teamMembers())) {
                if (orgs.contains(Js.s(m, "orgId"))) {
                    rows.add(member(m));
                }
            }
            return Reply.json(Js.page(rows, r, 15));
        });
        b.on("service_team_member_view", r -> {
            JsonObject m = s.find(Store.MEMBERS, r.p("serviceTeamMemberBase.id", ""));
            return m == null ? Reply.fail("成员不存在") : Reply.json(member(m));
        });
        b.on("service_team_member_add", r -> saveMember(r, null));
        b.on("service_team_member_update", r -> edit(s.find(Store.MEMBERS, r.p("serviceTeamMemberBase.id", "")), m -> saveMember(r, m)));
        b.on("service_team_member_delete", r -> {
            for (JsonObject t : s.serviceTeams()) {
                for (String id : r.list("selectedIds")) {
                    Js.a(t, "memberIds").remove(new com.google.gson.JsonPrimitive(id));
                }
            }
            return delete(Store.MEMBERS, r.list("selectedIds"));
        });
        b.on("service_record_list", this::records);
        b.on("service_record_detail", this::recordDetail);
        b.on("service_record_before_update", this::recordDetail);
        b.on("service_record_add", r -> saveRecord(r, null));
        b.on("service_record_edit", r -> edit(s.find(Store.RECORDS, r.p("serviceRecord.id", "")), x -> saveRecord(r, x)));
        b.on("service_record_delete", r -> delete(Store.RECORDS, r.list("recordIds")));
        b.on("servicerecord_attachment_delete", r -> {
            for (JsonObject rec : s.serviceRecords()) {
                Js.removeById(Js.a(rec, "files"), r.p("attachmentId", ""));
            }
            return Reply.ok();
        });
        b.on("service_search_object", this::searchObjects);
        b.on("service_search_team", this::searchMembers);
    }

    private Reply delete(String table, List<String> ids) {
        s.table(table).removeIf(o -> ids.contains(Js.s(o, "id")));
        return Reply.ok();
    }

    // ---- teams ----

    private Reply teams(Req r) {
        List<String> orgs = s.scope(orgParam(r, "serviceTeamVo.org.id"), r.p("serviceTeamVo.displayLevel", "all"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : Js.newestFirst(s.serviceTeams())) {
            if (orgs.contains(Js.s(t, "orgId")) && Js.s(t, "logOut").equals(r.p("serviceTeamVo.logOut", Js.s(t, "logOut")))) {
                JsonObject row = team(t);
                row.add("teamMembers", row.get("allTeamMembers"));
                rows.add(row);
            }
        }
        return Reply.json(Js.page(rows, r, 5));
    }

    private JsonObject team(JsonObject t) {
        JsonObject type = s.dictItem("服务团队类型-插件", Js.s(t, "teamTypeId"));
        return Js.obj("id", Js.s(t, "id"), "teamName", Js.s(t, "teamName"), "teamType", type != null ? type : Js.obj("id", Js.s(t, "teamTypeId")),
                "org", orgJson(Js.s(t, "orgId")), "buildDate", Js.s(t, "buildDate"), "remark", Js.s(t, "remark"),
                "allTeamMembers", Js.a(t, "memberIds").size());
    }

    private Reply saveTeam(Req r, JsonObject t) {
        JsonObject f = Js.form(r, "serviceTeam.");
        if (t == null) {
            t = Js.obj("id", s.newId(), "memberIds", new JsonArray(), "logOut", 0, "createUser", r.user.userName);
            s.serviceTeams().add(t);
        }
        t.addProperty("orgId", orgParam(r, "serviceTeam.org.id"));
        t.addProperty("teamName", Js.s(f, "teamName"));
        t.addProperty("buildDate", Js.s(f, "buildDate"));
        t.addProperty("remark", Js.s(f, "remark"));
        t.addProperty("teamTypeId", Js.s(f, "teamType.id"));
        return Reply.ok();
    }

    // ---- members ----

    private JsonObject member(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.addProperty("baseId", Js.s(m, "id"));
        o.add("org", orgJson(Js.s(m, "orgId")));
        JsonObject g = s.dictItem("性别", Js.s(m, "gender.id"));
        if (g != null) {
            o.add("gender", g);
        }
        o.remove("memberIds");
        return o;
    }

    private Reply saveMember(Req r, JsonObject m) {
        String p = "serviceTeamMemberBase.";
        JsonObject f = Js.form(r, p);
        f.remove("id");
        f.remove("org");
        if (m == null) {
            m = Js.obj("id", s.newId(), "createUser", r.user.userName);
            s.teamMembers().add(m);
        }
        Js.merge(m, f);
        m.addProperty("orgId", orgParam(r, p + "org.id"));
        String team = r.p(p + "team.id", r.p(p + "teamId", ""));
        JsonObject t = s.find(Store.TEAMS, team);
        if (t != null && !Js.a(t, "memberIds").contains(new com.google.gson.JsonPrimitive(Js.s(m, "id")))) {
            Js.a(t, "memberIds").add(Js.s(m, "id"));
        }
        return Reply.ok();
    }

    /** Members of the org's area whose name contains nameKey, once per team they belong to. */
    private Reply searchMembers(Req r) {
        String org = orgParam(r, "serviceTeamMemberVo.org.id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : s.teamMembers()) {
            if (!s.isUnder(Js.s(m, "orgId"), org) || !Js.has(Js.s(m, "name"), r.p("serviceTeamMemberVo.nameKey"))) {
                continue;
            }
            List<JsonObject> teams = new ArrayList<>();
            for (JsonObject t : s.serviceTeams()) {
                if (Js.a(t, "memberIds").contains(new com.google.gson.JsonPrimitive(Js.s(m, "id")))) {
                    teams.add(t);
                }
            }
            if (teams.isEmpty()) {
                teams.add(Js.obj("id", "", "teamName", ""));
            }
            for (JsonObject t : teams) {
                rows.add(Js.obj("label", Js.s(m, "name"), "value", Js.s(m, "id") + "-" + Js.s(m, "name") + "-" + Js.s(t, "id"),
                        "desc", Js.s(t, "teamName"), "teamId", Js.s(t, "id")));
            }
        }
        return Reply.json(Js.page(rows, r, 1000));
    }

    // ---- records ----

    private Reply records(Req r) {
        List<String> orgs = s.scope(orgParam(r, "serviceRecordVo.organization.id"), r.p("serviceRecordVo.displayLevel", "all"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rec : Js.newestFirst(s.serviceRecords())) {
            if (orgs.contains(Js.s(rec, "orgId")) && Js.has(names(rec, "objects", "objectName"), r.p("serviceRecordVo.serviceObjects"))) {
                rows.add(recordJson(rec));
            }
        }
        return Reply.json(Js.page(rows, r, 15));
    }

    private static String names(JsonObject rec, String list, String field) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : Js.a(rec, list)) {
            sb.append(sb.length() == 0 ? "" : ",").append(Js.s(e.getAsJsonObject(), field));
        }
        return sb.toString();
    }

    /** ServiceRecord / ServiceRecordVo JSON (the Vo fields are a superset). */
    private JsonObject recordJson(JsonObject rec) {
        JsonObject o = rec.deepCopy();
        o.add("organization", orgJson(Js.s(rec, "orgId")));
        o.addProperty("serviceMembers", names(rec, "members", "memberName"));
        o.addProperty("serviceObjects", names(rec, "objects", "objectName"));
        o.add("serviceRecordAttachments", Js.a(rec, "files"));
        o.remove("files");
        return o;
    }

    private Reply recordDetail(Req r) {
        JsonObject rec = s.find(Store.RECORDS, r.p("serviceRecord.id", ""));
        return rec == null ? Reply.fail("服务记录不存在") : Reply.json(recordJson(rec));
    }

    private Reply saveRecord(Req r, JsonObject rec) {
        JsonObject f = Js.form(r, "serviceRecord.");
        for (String k : new String[]{"id", "organization", "serviceMembers", "serviceObjects"}) {
            f.remove(k);
        }
        if (rec == null) {
            rec = Js.obj("id", s.newId(), "createUser", r.user.userName, "createDate", Js.today());
            rec.add("files", new JsonArray());
            s.serviceRecords().add(rec);
        }
        Js.merge(rec, f);
        rec.addProperty("orgId", orgParam(r, "serviceRecord.organization.id"));
        if (r.p("serviceRecord.serviceMembers") != null) {
            JsonArray members = new JsonArray();
            for (String m : r.list("serviceRecord.serviceMembers")) {
                String[] x = m.split("-", 3);
                members.add(Js.obj("memberId", x[0], "memberName", x.length > 1 ? x[1] : "", "teamId", x.length > 2 ? x[2] : ""));
                if (x.length > 2 && s.find(Store.TEAMS, x[2]) != null) {
                    rec.addProperty("teamId", x[2]);
                }
            }
            rec.add("members", members);
        }
        if (r.p("serviceRecord.serviceObjects") != null) {
            JsonArray objects = new JsonArray();
            for (String m : r.list("serviceRecord.serviceObjects")) {
                String[] x = m.split("-", 3);
                objects.add(Js.obj("id", s.newId(), "objectId", x[0], "objectName", x.length > 1 ? x[1] : "",
                        "objectType", x.length > 2 ? x[2] : ""));
            }
            rec.add("objects", objects);
        }
        JsonObject team = s.find(Store.TEAMS, Js.s(rec, "teamId"));
        rec.addProperty("teamName", team == null ? "" : Js.s(team, "teamName"));
        for (JsonElement e : keep(r.files("file"))) {
            Js.a(rec, "files").add(e);
        }
        return Reply.ok();
    }

    /** Seeded people / houses of the org's area as ServiceObjectPopulationVo. */
    private Reply searchObjects(Req r) {
        String p = "serviceObjectVo.";
        String org = orgParam(r, p + "organization.id", "orgId");
        // SelectObjectsDialog sends the sub-type as "subType", the picker screen as objectType.
        String type = r.p(p + "objectType", r.p("subType", r.p(p + "objectBigType", "")));
        JsonObject labels = s.config.getAsJsonObject("baseInfoTypes");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : s.baseInfo()) {
            String t = Js.s(o, "type");
            if (s.isUnder(Js.s(o, "orgId"), org) && (type.isEmpty() || type.equals(t) || type.equals(Js.s(o, "bigType")))
                    && Js.has(Js.s(o, "name"), r.p(p + "name", r.p("name")))) {
                Org at = s.org(Js.s(o, "orgId"));
                rows.add(Js.obj("id", Js.s(o, "id"), "objectId", Js.s(o, "id"), "name", Js.s(o, "name"),
                        "idCardNo", Js.s(o, "idCardNo"), "objectType", t,
                        "objectTypeCname", labels.has(t) ? labels.get(t).getAsString() : t,
                        "houseAddress", Js.s(o, "address"), "locationName", at == null ? "" : at.orgName));
            }
        }
        return Reply.json(Js.page(rows, r, 1000));
    }
}
