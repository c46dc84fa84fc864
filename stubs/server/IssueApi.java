// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Issues (事件): registration and editing, the lists, details, the handling steps (accept,
 * report, assign, transfer, send back, close, ...) with their state changes and logs, the
 * permission queries, the closing audit, evaluation and the notification poll.
 *
 * Workflow: a new issue sits at its occurrence org (the org chosen in the drawer). Report /
 * assign / transfer move it to another org with a new step id, waiting to be accepted there
 * (stateCode 110). Send back (回退) returns it to the previous org, where it shows in the
 * charge-back list. Close (办结) completes it when the closing org registered it, otherwise it
 * waits for the closing audit at the registering org, which passes it (completed) or sends it
 * back to the closing org.
 */
final class IssueApi extends Api {
    private static final Pattern PARTY = Pattern.compile("mainParties\\[(\\d+)]\\.(.+)");
    /** userId -> newest log id already announced by the notification poll. */
    private final Map<String, Long> announced = new HashMap<>();

    IssueApi(BackendServer b) {
        super(b);
    }

    @Override
    void register() {
        b.on("issue_list", r -> list(r, "todo"));
        b.onPath("/issue/issueNewMobileManage/findMyNeedDoForMobile.json", r -> list(r, "todo"));
        b.on("issue_donelist", r -> list(r, "done"));
        b.on("issue_Completedlist", r -> r.p("issueId", null) != null ? detail(r) : list(r, "completed"));
        b.on("issue_ClosingAuditlist", r -> list(r, "audit"));
        b.on("issue_searchReturnIssue", r -> list(r, "returned"));
        b.on("prang_exam_list", r -> list(r, "publicity"));
        b.on("issue_JurisdictionsCompletedIssueslist", r -> list(r, "publicity"));
        b.on("issue_static_through_data", r -> list(r, "through"));
        b.on("issue_info", this::detail);
        b.on("get_issue_bigtype", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement d : s.issueTypeDomains) {
                a.add(Js.obj("id", Js.s(d.getAsJsonObject(), "id"), "domainName", Js.s(d.getAsJsonObject(), "domainName")));
            }
            return Reply.json(a);
        });
        b.on("get_issue_smalltype", r -> Reply.json(smallTypes(r.p("issueType.issueTypeDomain.id", ""))));
        b.on("issue_add", this::add);
        b.on("issue_edit", this::edit);
        b.on("issue_attachment_delete", r -> {
            for (IssueRec i : s.issues) {
                i.attachments.removeIf(u -> u.id.equals(r.p("attachmentId", "")));
            }
            return Reply.ok();
        });
        b.on("issue_delete", r -> {
            IssueRec i = find(r);
            if (i != null) {
                s.issues.remove(i);
            }
            return Reply.ok();
        });
        b.on("issue_concept", this::accept);
        b.on("issue_accept", r -> {
            IssueRec i = find(r);
            return Reply.json(Js.obj("dealUserName", r.user.name, "mobile", r.user.mobile,
                    "dealOrg", Js.obj("id", r.user.orgId), "issue", Js.obj("id", i == null ? null : i.id)));
        });
        b.on("issue_handle", this::report);
        b.on("issue_report", this::reportTownship);
        b.on("issue_urge", this::urge);
        b.on("issue_instruct", r -> note(r, "批示", "批示"));
        b.on("issue_deal", this::close);
        b.on("issue_assign_issue", r -> send(r, "交办"));
        b.on("todo_issue_transferIssue", r -> send(r, "转办"));
        b.on("to_issue_back", this::back);
        b.on("to_issue_delay", this::delay);
        b.on("todo_issue_handleIssue", r -> handle(r, "办理"));
        b.on("todo_issue_xbHandleIssue", r -> handle(r, "协办"));
        b.on("do_issue_permission", r -> Reply.json(Js.obj("issueBtnPermission", permissions(r, find(r), false))));
        b.on("returnIssueBtnPermission", r -> Reply.json(Js.obj("returnIssueBtn", permissions(r, find(r), true))));
        b.on("issue_hostUnit", r -> Reply.flag(true));
        b.on("issue_get_host_unit", r -> Reply.json(Js.obj("autoCompletePersonnelDatas", units(hostUnits(actingOrg(r)), r))));
        b.on("issue_get_transfer_unit", r -> Reply.json(units(transferUnits(actingOrg(r)), r)));
        b.on("issue_get_host_unit_contacts", r -> {
            JsonArray a = new JsonArray();
            for (String org : r.list("orgId")) {
                for (User u : s.usersOf(org)) {
                    JsonObject o = u.ref();
                    o.addProperty("mobile", u.mobile);
                    a.add(o);
                }
            }
            return Reply.json(a);
        });
        b.on("cosing_audit_issue_permission", r -> {
            boolean ok = canAudit(r, find(r));
            return Reply.json(Js.obj("pendingIssueBtn", Js.obj("jashRadio", ok, "doBackRadio", ok, "unitBackRadio", ok)));
        });
        b.on("issue_extensionCompleteApplyIssue", this::auditPass);
        b.on("issue_completePunshIssue", this::auditBack);
        b.on("issue_evaluate", r -> {
            IssueRec i = s.issue(r.p("issueEvaluate.issue.id", ""));
            return Reply.json(i == null || i.evaluate == null ? new JsonObject() : i.evaluate);
        });
        b.on("issue_getEvaluateInfo", this::saveEvaluate);
        b.on("issue_evaluates", this::saveConfirmation);
        b.on("issue_evaluates_detail", r -> {
            IssueRec i = find(r);
            return Reply.json(Js.obj("issueConfirmation", i == null || i.confirmation == null ? new JsonObject() : i.confirmation));
        });
        b.on("issue_getMessage", this::poll);
    }

    // ---- selections shared with the home page and counters ----

    /** Issues of one list kind for an org: todo, done, completed, audit, returned, publicity. */
    static List<IssueRec> select(Store s, String kind, String org) {
        List<IssueRec> out = new ArrayList<>();
        for (IssueRec i : s.issues) {
            boolean open = IssueRec.OPEN.equals(i.state);
            boolean done = IssueRec.COMPLETED.equals(i.state);
            boolean here = org.equals(i.currentOrgId);
            boolean keep;
            switch (kind) {
                case "todo":
                    keep = open && here && !i.returned;
                    break;
                case "done":
                    keep = i.handledOrgIds.contains(org) && !done && !(open && here);
                    break;
                case "completed":
                    keep = done && i.handledOrgIds.contains(org);
                    break;
                case "audit":
                    keep = IssueRec.AUDIT.equals(i.state) && org.equals(i.auditOrgId);
                    break;
                case "returned":
                    keep = open && here && i.returned;
                    break;
                default: // publicity, through: everything that occurred in the org's area
                    keep = s.isUnder(i.occurOrgId, org) && (!"publicity".equals(kind) || done);
            }
            if (keep) {
                out.add(i);
            }
        }
        out.sort((x, y) -> Long.compare(Js.num(y.id), Js.num(x.id)));
        return out;
    }

    private Reply list(Req r, String kind) {
        String org = orgParam(r, "targeOrgId", "dealOrgId", "orgId");
        List<JsonObject> rows = new ArrayList<>();
        for (IssueRec i : select(s, kind, org)) {
            if (matches(r, i, kind)) {
                rows.add(i.toJson(s));
            }
        }
        return Reply.json(Js.page(rows, r, 20));
    }

    private boolean matches(Req r, IssueRec i, String kind) {
        String p = "searchIssueVoApi.";
        StringBuilder people = new StringBuilder(Js.s(i.data, "sourcePerson"));
        StringBuilder mobiles = new StringBuilder(Js.s(i.data, "sourceMobile"));
        for (JsonElement e : i.mainParties) {
            people.append(' ').append(Js.s(e.getAsJsonObject(), "partyName"));
            mobiles.append(' ').append(Js.s(e.getAsJsonObject(), "partyLinkPattern"));
        }
        boolean ok = Js.has(i.serialNumber, r.p(p + "serialNumber"))
                && Js.has(people.toString(), r.p(p + "sourcePerson"))
                && Js.has(mobiles.toString(), r.p(p + "sourceMobile"))
                && Js.between(i.createDate, r.p(p + "createdateStart"), r.p(p + "createdateEnd"));
        if (ok && "through".equals(kind)) {
            ok = Js.has(Js.month(i.createDate), r.p("dateForMobile"))
                    && ("add".equals(r.p("throughType", "add")) || IssueRec.COMPLETED.equals(i.state));
            String domain = r.p("issueType", "");
            if (!domain.isEmpty()) {
                boolean inDomain = false;
                for (String t : i.typeIds) {
                    JsonObject type = s.issueType(t);
                    inDomain |= type != null && domain.equals(Js.s(type, "issueTypeDomain.domainName"));
                }
                for (Org o : s.orgs.values()) { // the by-org statistics rows carry the org name here
                    inDomain |= o.orgName.equals(domain) && s.isUnder(i.occurOrgId, o.id);
                }
                ok = inDomain;
            }
        }
        return ok;
    }

    /** The issue named by keyId (a step id, or an issue id), or one of the issue id parameters. */
    private IssueRec find(Req r) {
        for (String k : new String[]{"keyId", "issueId"}) {
            String v = r.p(k, null);
            if (v != null) {
                IssueRec i = s.issueByStep(v);
                if (i == null) {
                    i = s.issue(v);
                }
                if (i != null) {
                    return i;
                }
            }
        }
        for (String k : new String[]{"operation.issueId", "operation.issue.id", "issueConfirmationApi.issueId"}) {
            IssueRec i = s.issue(r.p(k, ""));
            if (i != null) {
                return i;
            }
        }
        return null;
    }

    private Reply detail(Req r) {
        IssueRec i = find(r);
        return i == null ? Reply.fail("事件不存在") : Reply.json(i.check(s));
    }

    private JsonArray smallTypes(String domainId) {
        JsonArray a = new JsonArray();
        JsonObject d = s.issueDomain(domainId);
        if (d != null) {
            for (JsonElement t : d.getAsJsonArray("types")) {
                a.add(s.issueType(Js.s(t.getAsJsonObject(), "id")));
            }
        }
        return a;
    }

    // ---- registration ----

    private Reply add(Req r) {
        IssueRec i = new IssueRec();
        i.id = s.newId();
        i.data = Js.form(r, "issue.");
        i.data.remove("id");
        i.occurOrgId = orgParam(r, "issue.occurOrg.id", "orgId");
        i.createOrgId = i.occurOrgId;
        i.createUser = r.user.userName;
        i.createDate = Js.today();
        i.serialNumber = "SJ" + Js.fmt("yyyyMMdd", new java.util.Date()) + String.format("%04d", s.issues.size() + 1);
        readTypesAndParties(r, i);
        i.route.add(i.occurOrgId);
        i.currentOrgId = i.occurOrgId;
        i.stepId = s.newId();
        i.stepIds.add(i.stepId);
        for (Upload u : r.files("file")) {
            i.attachments.add(s.keep(u));
        }
        s.issues.add(i);
        i.log(s, null, "登记了事件", r, i.occurOrgId, null).addProperty("content", Js.s(i.data, "issueContent"));
        return Reply.ok();
    }

    private Reply edit(Req r) {
        IssueRec i = s.issue(r.p("issue.id", ""));
        if (i == null) {
            return Reply.fail("事件不存在");
        }
        JsonObject form = Js.form(r, "issue.");
        form.remove("id");
        form.remove("serialNumber");
        Js.merge(i.data, form);
        if (s.org(r.p("issue.occurOrg.id", "")) != null) {
            i.occurOrgId = r.p("issue.occurOrg.id");
        }
        readTypesAndParties(r, i);
        for (Upload u : r.files("file")) {
            i.attachments.add(s.keep(u));
        }
        return Reply.ok();
    }

    /** selectedTypes = "bigId,smallId[,smallId...]" and mainParties[i].* (only when sent). */
    private void readTypesAndParties(Req r, IssueRec i) {
        if (r.p("selectedTypes") != null) {
            i.typeIds.clear();
            for (String t : r.list("selectedTypes")) {
                if (s.issueType(t) != null) {
                    i.typeIds.add(t);
                }
            }
        }
        Map<Integer, JsonObject> parties = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            Matcher m = PARTY.matcher(e.getKey());
            if (m.matches()) {
                JsonObject p = parties.computeIfAbsent(Integer.parseInt(m.group(1)), k -> new JsonObject());
                if (m.group(2).equals("certifivateType.id")) {
                    JsonObject d = s.dictItem("证件类型", e.getValue().get(0));
                    p.add("certifivateType", d != null ? d : Js.obj("id", e.getValue().get(0)));
                } else {
                    p.addProperty(m.group(2), e.getValue().get(0));
                }
            }
        }
        if (!parties.isEmpty()) {
            i.mainParties = new JsonArray();
            for (JsonObject p : parties.values()) {
                i.mainParties.add(p);
            }
        }
    }

    // ---- handling ----

    /** The user may act on an open issue held by their org or an org below it. */
    private boolean canAct(Req r, IssueRec i) {
        return i != null && IssueRec.OPEN.equals(i.state) && s.isUnder(i.currentOrgId, r.user.orgId);
    }

    private static Reply no(String why) {
        return Reply.json(Js.obj("flag", false, "message", why));
    }

    /** Files sent with a handling step: kept, and attached to its log entry. */
    private List<Upload> stepFiles(Req r) {
        List<Upload> out = new ArrayList<>();
        for (Upload u : r.files) {
            out.add(s.keep(u));
        }
        return out;
    }

    private Reply accept(Req r) {
        IssueRec i = find(r);
        if (!canAct(r, i) || i.stateCode != 110) {
            return no("该事件不在待受理状态");
        }
        i.stateCode = 120;
        i.dealDeadLineStatus = 1;
        i.log(s, "受理", "受理了事件", r, i.currentOrgId, null);
        return Reply.flag(true);
    }

    /** 上报 (to the parent org); with dealCode it is the (unused) supervision call. */
    private Reply report(Req r) {
        IssueRec i = find(r);
        if (r.p("dealCode", null) != null && i != null) {
            String c = r.p("dealCode");
            i.supervisionState = c.equals("86") || c.equals("51") ? 200L : c.equals("83") || c.equals("1011") ? 100L : 1L;
            i.log(s, "督办", "督办", r, r.user.orgId, null);
            return Reply.flag(true);
        }
        Org parent = i == null ? null : s.org(s.org(i.currentOrgId).parentId);
        return move(r, i, parent, "上报");
    }

    /** 上报乡镇: to the nearest township (level 20) above, else to the parent. */
    private Reply reportTownship(Req r) {
        IssueRec i = find(r);
        return move(r, i, i == null ? null : township(s.org(i.currentOrgId)), "上报乡镇");
    }

    private Org township(Org from) {
        if (from == null) {
            return null;
        }
        for (Org o = s.org(from.parentId); o != null; o = s.org(o.parentId)) {
            if (o.level == 20 && !o.functional()) {
                return o;
            }
        }
        return s.org(from.parentId);
    }

    /** 交办 / 转办 to targeOrgId. */
    private Reply send(Req r, String what) {
        IssueRec i = find(r);
        if (i != null) {
            i.deadlineDays = r.i("operation.deadlineDays", i.deadlineDays);
        }
        return move(r, i, s.org(r.p("targeOrgId", "")), what);
    }

    private Reply move(Req r, IssueRec i, Org to, String what) {
        if (!canAct(r, i)) {
            return no("无权处理该事件");
        }
        if (to == null) {
            return no("没有可" + what + "的单位");
        }
        i.log(s, what, what + "至" + to.orgName, r, i.currentOrgId, stepFiles(r));
        i.moveTo(s, to.id);
        return Reply.flag(true);
    }

    private Reply back(Req r) {
        IssueRec i = find(r);
        if (!canAct(r, i)) {
            return no("无权处理该事件");
        }
        String prev = i.previousOrg();
        if (prev == null) {
            return no("没有可回退的单位");
        }
        i.log(s, "回退", "回退至" + s.org(prev).orgName, r, i.currentOrgId, stepFiles(r));
        i.route.remove(i.route.size() - 1);
        i.currentOrgId = prev;
        i.stepId = s.newId();
        i.stepIds.add(i.stepId);
        i.stateCode = 120;
        i.returned = true;
        return Reply.flag(true);
    }

    private Reply delay(Req r) {
        IssueRec i = find(r);
        if (!canAct(r, i)) {
            return no("无权处理该事件");
        }
        int days = r.i("operation.deadlineDays", 0);
        i.deadlineDays += days;
        i.log(s, "延期申请", "申请延期" + days + "天", r, i.currentOrgId, stepFiles(r));
        return Reply.flag(true);
    }

    /** 办理 / 协办: records the handling result; the issue stays at the org, in progress. */
    private Reply handle(Req r, String what) {
        IssueRec i = find(r);
        if (!canAct(r, i)) {
            return no("无权处理该事件");
        }
        JsonObject deal = Js.form(r, "issueDeal.");
        JsonObject log = i.log(s, what, what + "了事件", r, i.currentOrgId, stepFiles(r));
        log.add("issueDeal", deal);
        i.dealDeadLineStatus = 4;
        i.returned = false;
        return Reply.flag(true);
    }

    /** 办结. */
    private Reply close(Req r) {
        IssueRec i = find(r);
        if (!canAct(r, i)) {
            return no("无权处理该事件");
        }
        i.log(s, "办结", "办结了事件", r, i.currentOrgId, stepFiles(r));
        i.closedByOrgId = i.currentOrgId;
        i.returned = false;
        i.stateCode = 120;
        if (i.createOrgId == null || i.createOrgId.equals(i.currentOrgId)) {
            i.state = IssueRec.COMPLETED;
            i.completedDate = Js.today();
        } else {
            i.state = IssueRec.AUDIT;
            i.auditOrgId = i.createOrgId;
        }
        return Reply.flag(true);
    }

    /** 加急 (from the list). */
    private Reply urge(Req r) {
        IssueRec i = find(r);
        if (i == null) {
            return no("事件不存在");
        }
        i.urgency = Math.min(2, i.urgency + 1);
        i.log(s, "加急", "加急", r, r.user.orgId, null);
        return Reply.flag(true);
    }

    /** A log-only step (批示). */
    private Reply note(Req r, String type, String text) {
        IssueRec i = find(r);
        if (i == null) {
            return no("事件不存在");
        }
        i.log(s, type, text, r, r.user.orgId, stepFiles(r));
        return Reply.flag(true);
    }

    // ---- permissions and units ----

    private JsonObject permissions(Req r, IssueRec i, boolean chargeBack) {
        boolean act = canAct(r, i) && i.stateCode != 110;
        Org cur = act ? s.org(i.currentOrgId) : null;
        boolean hasParent = act && s.org(cur.parentId) != null;
        return Js.obj("dealRadio", act, "xbDealRadio", false,
                "backToRadio", act && !chargeBack && i.previousOrg() != null,
                "reportRadio", hasParent,
                "reportXZRadio", hasParent && cur.level < 20 && township(cur) != null,
                "zjhfRadio", act,
                "jbRadio", act && !hostUnits(cur.id).isEmpty(),
                "yqsqRadio", act,
                "psRadio", act && r.user.leader,
                "zbRadio", act && !transferUnits(cur.id).isEmpty());
    }

    /** The org the unit pickers work from: the issue's current org, else dealOrgId. */
    private String actingOrg(Req r) {
        IssueRec i = find(r);
        return i != null ? i.currentOrgId : orgParam(r, "dealOrgId");
    }

    /** 交办 targets: the administrative orgs directly below. */
    private List<Org> hostUnits(String orgId) {
        List<Org> out = new ArrayList<>();
        for (Org o : s.children(orgId)) {
            if (!o.functional()) {
                out.add(o);
            }
        }
        return out;
    }

    /** 转办 targets: functional departments attached to the org or any org above it. */
    private List<Org> transferUnits(String orgId) {
        List<Org> out = new ArrayList<>();
        for (Org o : s.orgs.values()) {
            if (o.functional() && !o.id.equals(orgId) && o.parentId != null && s.isUnder(orgId, o.parentId)) {
                out.add(o);
            }
        }
        return out;
    }

    private JsonArray units(List<Org> orgs, Req r) {
        List<String> except = r.list("exceptIds");
        JsonArray a = new JsonArray();
        for (Org o : orgs) {
            if (!except.contains(o.id)) {
                a.add(Js.obj("label", o.orgName, "value", o.id));
            }
        }
        return a;
    }

    // ---- closing audit and evaluation ----

    private boolean canAudit(Req r, IssueRec i) {
        return i != null && IssueRec.AUDIT.equals(i.state) && s.isUnder(i.auditOrgId, r.user.orgId);
    }

    /** The dictionary item chosen (the app's forms offer 反映人意见 items for both opinions), else the typed text. */
    private JsonObject opinion(String dict, Req r, String idKey, String otherKey) {
        JsonObject d = s.dictItem(dict, r.p(idKey, ""));
        for (String domain : s.dicts.keySet()) {
            d = d != null ? d : s.dictItem(domain, r.p(idKey, ""));
        }
        return d != null ? d : Js.obj("id", r.p(idKey, ""), "displayName", r.p(otherKey, ""));
    }

    private Reply auditPass(Req r) {
        IssueRec i = find(r);
        if (!canAudit(r, i)) {
            return no("该事件不在结案审核中");
        }
        String p = "issueConfirmationApi.";
        i.confirmation = Js.obj("id", s.newId(), "feedbackPerson", r.p(p + "feedbackPerson", r.user.name),
                "petitonEvaluate", r.p("operation.content", ""),
                "serviceAttitudeOpinion", opinion("服务态度", r, p + "serviceAttitudeOpinionId", p + "attitudeOpinionOther"),
                "managementOpinion", opinion("办理意见", r, p + "managementOpinionId", p + "managementOpinionOther"));
        i.log(s, "结案审核", "结案审核通过", r, i.auditOrgId, null);
        i.state = IssueRec.COMPLETED;
        i.completedDate = Js.today();
        return Reply.flag(true);
    }

    private Reply auditBack(Req r) {
        IssueRec i = find(r);
        if (!canAudit(r, i)) {
            return no("该事件不在结案审核中");
        }
        i.log(s, "退办", "退回" + s.org(i.closedByOrgId).orgName + "重新办理", r, i.auditOrgId, null);
        i.state = IssueRec.OPEN;
        i.currentOrgId = i.closedByOrgId;
        i.stepId = s.newId();
        i.stepIds.add(i.stepId);
        i.stateCode = 120;
        i.deadlineDays = r.i("operation.deadlineDays", i.deadlineDays);
        i.auditOrgId = null;
        return Reply.flag(true);
    }

    private Reply saveEvaluate(Req r) {
        IssueRec i = s.issue(r.p("issueEvaluate.issue.id", ""));
        if (i == null) {
            return Reply.fail("事件不存在");
        }
        i.evaluate = Js.obj("id", r.p("issueEvaluate.id", s.newId()), "evaluateType", r.i("issueEvaluate.evaluateType", 0),
                "evaluateTime", r.p("issueEvaluate.evaluateTime", Js.today()),
                "evaluateContent", r.p("issueEvaluate.evaluateContent", ""));
        return Reply.ok();
    }

    private Reply saveConfirmation(Req r) {
        String p = "issueConfirmationApi.";
        IssueRec i = s.issue(r.p(p + "issueId", ""));
        if (i == null) {
            i = s.issueByStep(r.p(p + "issueStepId", ""));
        }
        if (i == null) {
            return Reply.fail("事件不存在");
        }
        JsonObject c = Js.form(r, p);
        c.addProperty("id", r.p(p + "id", s.newId()));
        c.addProperty("feedbackPerson", r.p(p + "feedbackPerson", r.user.name));
        c.add("serviceAttitudeOpinion", opinion("服务态度", r, p + "serviceAttitudeOpinionId", p + "attitudeOpinionOther"));
        c.add("managementOpinion", opinion("办理意见", r, p + "managementOpinionId", p + "managementOpinionOther"));
        i.confirmation = c;
        return Reply.ok();
    }

    /**
     * The 15-second poll: the newest log entries, not yet announced to this user, of issues
     * now held by the user's org and written by another org. The first poll only sets the mark.
     */
    private Reply poll(Req r) {
        User u = s.userByAccount(r.p("userName", ""));
        if (u == null) {
            u = r.user;
        }
        long newest = 0;
        List<JsonObject> fresh = new ArrayList<>();
        Long mark = announced.get(u.id);
        for (IssueRec i : s.issues) {
            for (JsonObject l : i.logs()) {
                long id = Js.num(Js.s(l, "id"));
                newest = Math.max(newest, id);
                if (mark != null && id > mark && u.orgId.equals(i.currentOrgId) && !u.orgId.equals(Js.s(l, "dealOrg.id"))) {
                    fresh.add(Js.obj("dealUserName", Js.s(l, "dealUserName"), "dealTime", Js.s(l, "dealTime"),
                            "dealDescription", "<p>" + i.subject() + "：" + Js.s(l, "dealDescription") + "</p>"));
                }
            }
        }
        announced.put(u.id, Math.max(newest, mark == null ? 0 : mark));
        JsonObject o = Js.obj("flag", true);
        if (!fresh.isEmpty()) {
            java.util.Collections.reverse(fresh);
            o.add("message", Js.arr(fresh));
        }
        return Reply.json(o);
    }
}
