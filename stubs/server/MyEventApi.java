// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * My events (grid clues, 线索). A clue is stored with its form and files and also registered as
 * an issue at its occurrence org, waiting to be accepted there; the clue's state (0 未受理,
 * 1 已受理, 2 已结案, 3 已办理) and its process log follow that issue.
 */
final class MyEventApi extends Api {
    private static final String[] PARTS = {"contentAttachFiles", "summaryAttachFiles", "attachFiles"};

    MyEventApi(BackendServer b) {
        super(b);
    }

    @Override
    void register() {
        b.on("myEvent_list", this::list);
        b.on("MyEvent_detail", r -> {
            JsonObject c = s.find(Store.MY_EVENTS, r.p("id", ""));
            return c == null ? Reply.fail("线索不存在") : Reply.json(bean(c));
        });
        b.on("myEvent_add", r -> save(r, null));
        b.on("myEvent_update", r -> {
            JsonObject c = s.find(Store.MY_EVENTS, r.p("apiClueSyncVo.informationId", ""));
            return c == null ? Reply.json(Js.obj("flag", false, "message", "线索不存在")) : save(r, c);
        });
        b.on("myEvent_delete_attach", r -> {
            for (JsonObject c : s.myEvents()) {
                Js.removeById(Js.a(c, "files"), r.p("id", ""));
            }
            for (IssueRec i : s.issues) {
                i.attachments.removeIf(u -> u.id.equals(r.p("id", "")));
            }
            return Reply.ok();
        });
        b.on("my_issue_process", r -> {
            IssueRec i = s.issueByStep(r.p("keyId", ""));
            return Reply.json(Js.obj("issueDealLogs", i == null ? new JsonArray() : i.logs));
        });
        b.on("my_issue_evaluates", this::evaluate);
        b.onPath("/issue/issueNewMobileManage/getIssueTypeNames.json", r -> {
            List<String> names = new ArrayList<>();
            for (JsonElement d : s.issueTypeDomains) {
                names.add(Js.s(d.getAsJsonObject(), "domainName"));
            }
            return Reply.json(names);
        });
        b.onPath("/issue/issueNewMobileManage/getIssueTypes.json", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement d : s.issueTypeDomains) {
                if (Js.s(d.getAsJsonObject(), "domainName").equals(r.p("domainName", ""))) {
                    for (JsonElement t : d.getAsJsonObject().getAsJsonArray("types")) {
                        a.add(s.issueType(Js.s(t.getAsJsonObject(), "id")));
                    }
                }
            }
            return Reply.json(a);
        });
        b.onPath("/issue/issueNewMobileManage/deleteGriderInfo.json", r -> {
            JsonObject c = s.find(Store.MY_EVENTS, r.p("infoId", ""));
            if (c == null || state(c) != 0) {
                return Reply.fail("只能删除未受理的线索");
            }
            s.myEvents().remove(c);
            s.issues.remove(s.issue(Js.s(c, "issueId")));
            return Reply.ok();
        });
    }

    private Reply list(Req r) {
        String p = "griderClueInformationsVo.";
        String userId = r.p("userId", r.user.id);
        String wanted = r.p(p + "griderClueInformations.state", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : Js.newestFirst(s.myEvents())) {
            if (userId.equals(Js.s(c, "userId"))
                    && Js.has(Js.s(c, "form.address"), r.p(p + "griderClueInformations.address"))
                    && Js.between(Js.s(c, "form.occurDate"), r.p(p + "acceptDateStart"), r.p(p + "acceptDateEnd"))
                    && (wanted.isEmpty() || wanted.equals(String.valueOf(state(c))))) {
                rows.add(bean(c));
            }
        }
        return Reply.json(Js.page(rows, r, 20));
    }

    private Reply save(Req r, JsonObject c) {
        JsonObject form = Js.form(r, "apiClueSyncVo.");
        boolean isNew = c == null;
        if (isNew) {
            c = Js.obj("id", s.newId(), "userId", r.user.id, "createDate", Js.now(), "form", form);
            c.add("files", new JsonArray());
            c.addProperty("orgId", orgParam(r, "occurOrgId", "orgId"));
        } else {
            if (state(c) != 0) {
                return Reply.json(Js.obj("flag", false, "message", "已受理的线索不能修改"));
            }
            Js.merge(c.getAsJsonObject("form"), form);
        }
        JsonArray files = Js.a(c, "files");
        List<Upload> uploads = new ArrayList<>();
        for (String part : PARTS) {
            for (Upload u : r.files(part)) {
                uploads.add(s.keep(u));
                files.add(u.toJson());
            }
        }
        IssueRec i = isNew ? new IssueRec() : s.issue(Js.s(c, "issueId"));
        form = c.getAsJsonObject("form");
        if (isNew) {
            i.id = s.newId();
            i.occurOrgId = Js.s(c, "orgId");
            i.createOrgId = i.occurOrgId;
            i.createUser = r.user.userName;
            i.createDate = Js.today();
            i.serialNumber = "XS" + Js.fmt("yyyyMMdd", new java.util.Date()) + String.format("%04d", s.issues.size() + 1);
            i.route.add(i.occurOrgId);
            i.moveTo(s, i.occurOrgId);
            i.route.remove(i.route.size() - 1);
            s.issues.add(i);
            c.addProperty("issueId", i.id);
            s.myEvents().add(c);
        }
        String text = Js.s(form, "contentText");
        i.data.addProperty("subject", text.length() > 20 ? text.substring(0, 20) : text);
        i.data.addProperty("issueContent", text);
        i.data.addProperty("occurDate", Js.s(form, "occurDate"));
        i.data.addProperty("occurLocation", Js.s(form, "address"));
        i.data.add("issueKind", Js.obj("id", Js.s(form, "issueKindId")));
        i.data.addProperty("centerLat", Js.s(form, "x"));
        i.data.addProperty("centerLon", Js.s(form, "y"));
        i.typeIds.clear();
        if (s.issueType(Js.s(form, "issueTypeId")) != null) {
            i.typeIds.add(Js.s(form, "issueTypeId"));
        }
        i.attachments.addAll(uploads);
        if (isNew) {
            i.log(s, null, "网格员上报线索", r, i.occurOrgId, null).addProperty("content", text);
        }
        return Reply.json(Js.obj("flag", true));
    }

    /** 0 未受理, 1 已受理, 2 已结案, 3 已办理 (waiting for the closing audit). */
    private int state(JsonObject c) {
        IssueRec i = s.issue(Js.s(c, "issueId"));
        if (i == null || IssueRec.COMPLETED.equals(i.state)) {
            return i == null ? 0 : 2;
        }
        if (IssueRec.AUDIT.equals(i.state)) {
            return 3;
        }
        return i.stateCode == 110 && i.logs.size() <= 1 ? 0 : 1;
    }

    /** The MyIssueBean JSON. */
    private JsonObject bean(JsonObject c) {
        JsonObject form = c.getAsJsonObject("form");
        IssueRec i = s.issue(Js.s(c, "issueId"));
        JsonObject info = form.deepCopy();
        info.addProperty("informationId", Js.s(c, "id"));
        info.addProperty("issueId", i == null ? null : i.id);
        info.addProperty("state", state(c));
        JsonArray types = new JsonArray();
        JsonObject type = s.issueType(Js.s(form, "issueTypeId"));
        if (type != null) {
            types.add(type);
        }
        info.add("issueTypes", types);
        if (i != null && i.logs.size() > 1) {
            JsonObject last = i.logs.get(i.logs.size() - 1).getAsJsonObject();
            info.addProperty("answer", Js.s(last, "dealDescription") + " " + Js.s(last, "content"));
        }
        boolean img = false, voice = false, video = false;
        for (JsonElement f : Js.a(c, "files")) {
            String n = Js.s(f.getAsJsonObject(), "fileName").toLowerCase();
            img |= n.matches(".*\\.(jpg|jpeg|png|gif|bmp)$");
            voice |= n.matches(".*\\.(3gpp|3gp|amr|mp3|aac|m4a)$");
            video |= n.matches(".*\\.(mp4|avi|mov)$");
        }
        Long key = i == null ? null : Js.num(i.stepId);
        return Js.obj("issueKeyId", key, "issueKind", s.dictItem("事件性质", Js.s(form, "issueKindId")),
                "griderClueInformations", info, "hasImgAttach", img, "hasVideoAttach", video, "hasVoiceAttach", voice,
                "files", c.get("files"), "occurOrg", orgJson(Js.s(c, "orgId")),
                "booPending", i != null && IssueRec.COMPLETED.equals(i.state) && i.evaluate == null,
                "createDate", Js.s(c, "createDate"));
    }

    private Reply evaluate(Req r) {
        IssueRec i = s.issue(r.p("operation.issueId", ""));
        if (i == null) {
            return Reply.fail("事件不存在");
        }
        i.evaluate = Js.obj("id", s.newId(), "evaluateType", r.i("operation.flag", 1),
                "evaluateTime", Js.today(), "evaluateContent", r.p("operation.content", ""),
                "managementOpinionId", r.p("operation.managementOpinionId", ""),
                "serviceAttitudeOpinionId", r.p("operation.serviceAttitudeOpinionId", ""));
        i.log(s, "评价", "1".equals(r.p("operation.flag", "1")) ? "评价：通过" : "评价：不通过", r, r.user.orgId, null);
        return Reply.ok();
    }
}
