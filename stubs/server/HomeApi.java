// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Home page (leader / cadre), issue counters, and the dynamic work / info progress notices (seeded). */
final class HomeApi extends Api {
    HomeApi(BackendServer b) {
        super(b);
    }

    @Override
    void register() {
        b.on("event_count", this::counts);
        b.on("get_homepage_date", this::homePage);
        b.on("get_dynamicwork_list", r -> Reply.json(Js.page(jobs(r, r.p("moduleType", "")), r, 20)));
        b.on("get_inforprogress_list", r -> Reply.json(Js.page(jobs(r, "informatization"), r, 20)));
        b.on("dynamicwork_view", this::view);
        b.on("inforprogress_view", this::view);
    }

    private Reply counts(Req r) {
        String org = orgParam(r, "targeOrgId", "dealOrgId", "orgId");
        int clues = 0;
        for (JsonObject c : s.myEvents()) {
            clues += r.p("userId", r.user.id).equals(Js.s(c, "userId")) ? 1 : 0;
        }
        return Reply.json(Js.obj("myGriderClueNum", clues,
                "toDoIssueNum", IssueApi.select(s, "todo", org).size(),
                "alreadyDoneIssueNum", IssueApi.select(s, "done", org).size(),
                "pendingIssueNum", IssueApi.select(s, "audit", org).size() + IssueApi.select(s, "returned", org).size(),
                "completeIssueNum", IssueApi.select(s, "completed", org).size()));
    }

    private Reply homePage(Req r) {
        String org = orgParam(r, "orgId");
        JsonObject o = new JsonObject();
        if ("cadre".equals(r.p("actionType", ""))) {
            o.add("gridInfoStatistics", StatsApi.baseCounts(s, org));
        } else {
            o.add("workList", Js.page(jobs(r, "dynamicWork"), r, 5));
            o.add("informatizationList", Js.page(jobs(r, "informatization"), r, 5));
            o.add("needDoIssuePage", Js.page(issues(IssueApi.select(s, "todo", org)), r, 5));
            o.add("publicltyCassIssues", Js.page(issues(IssueApi.select(s, "publicity", org)), r, 5));
        }
        o.add("enablePicture", s.config.has("pictures") ? s.config.get("pictures") : new JsonArray());
        return Reply.json(o);
    }

    private List<JsonObject> issues(List<IssueRec> in) {
        List<JsonObject> out = new ArrayList<>();
        for (IssueRec i : in) {
            out.add(i.toJson(s));
        }
        return out;
    }

    /**
     * Notices of one module for orgId. jobContentLevel 0: published by the org or an org above
     * it; 1: published below it. Search: searchIssueVo.subject (title), occurFrom / occurEnd.
     */
    private List<JsonObject> jobs(Req r, String module) {
        String org = orgParam(r, "orgId");
        boolean lower = "1".equals(r.p("jobContentLevel", "0"));
        boolean info = "informatization".equals(module);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject j : Js.newestFirst(s.jobContents())) {
            String from = Js.s(j, "orgId");
            boolean levelOk = lower ? !from.equals(org) && s.isUnder(from, org) : s.isUnder(org, from);
            if (levelOk && info == "informatization".equals(Js.s(j, "moduleType"))
                    && Js.has(Js.s(j, "jobContentTitle"), r.p("searchIssueVo.subject"))
                    && Js.between(Js.s(j, "createDate"), r.p("searchIssueVo.occurFrom"), r.p("searchIssueVo.occurEnd"))) {
                rows.add(job(j));
            }
        }
        return rows;
    }

    private JsonObject job(JsonObject j) {
        JsonObject o = j.deepCopy();
        Org org = s.org(Js.s(j, "orgId"));
        o.add("organization", org == null ? null : org.toJson());
        o.addProperty("orgName", org == null ? "" : org.orgName);
        if (!o.has("workFiles")) {
            o.add("workFiles", new JsonArray());
        }
        return o;
    }

    private Reply view(Req r) {
        JsonObject j = s.find(Store.JOB_CONTENTS, r.p("jobContent.id", ""));
        return j == null ? Reply.fail("内容不存在") : Reply.json(job(j));
    }
}
