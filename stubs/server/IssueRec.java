// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A stored issue (事件) and its workflow state.
 * state: OPEN (being handled at currentOrgId), AUDIT (closed by an org, waiting for the closing
 * audit at auditOrgId) or COMPLETED. stateCode 110 = waiting to be accepted at currentOrgId.
 */
public final class IssueRec {
    public static final String OPEN = "OPEN";
    public static final String AUDIT = "AUDIT";
    public static final String COMPLETED = "COMPLETED";

    String id;
    String serialNumber;
    /** The issue.* form fields as sent (subject, issueContent, occurDate, ...). */
    JsonObject data = new JsonObject();
    JsonArray mainParties = new JsonArray();
    List<String> typeIds = new ArrayList<>();
    String occurOrgId;
    String createOrgId;
    String createUser;
    String createDate;

    String state = OPEN;
    String currentOrgId;
    String stepId;
    final List<String> stepIds = new ArrayList<>();
    int stateCode = 120;
    /** Orgs the issue went through, oldest first; the last is currentOrgId. */
    final List<String> route = new ArrayList<>();
    /** Sent back (回退) to this org and not yet handled again. */
    boolean returned;
    String auditOrgId;
    String closedByOrgId;
    String completedDate;
    int urgency;
    Long supervisionState;
    int deadlineDays;
    int dealDeadLineStatus = 1;
    final Set<String> handledOrgIds = new LinkedHashSet<>();
    final JsonArray logs = new JsonArray();
    final List<Upload> attachments = new ArrayList<>();
    JsonObject evaluate;
    JsonObject confirmation;

    public String id() {
        return id;
    }

    public String serialNumber() {
        return serialNumber;
    }

    public String subject() {
        return Js.s(data, "subject");
    }

    public String content() {
        return Js.s(data, "issueContent");
    }

    /** The stored issue.* fields. */
    public JsonObject data() {
        return data;
    }

    public String state() {
        return state;
    }

    public int stateCode() {
        return stateCode;
    }

    public String currentOrgId() {
        return currentOrgId;
    }

    public String occurOrgId() {
        return occurOrgId;
    }

    public String stepId() {
        return stepId;
    }

    public String auditOrgId() {
        return auditOrgId;
    }

    public boolean returned() {
        return returned;
    }

    public int urgency() {
        return urgency;
    }

    public List<String> typeIds() {
        return typeIds;
    }

    public JsonArray mainParties() {
        return mainParties;
    }

    /** Handling log entries (IssueLogNew shape), oldest first. */
    public List<JsonObject> logs() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : logs) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    public List<Upload> attachments() {
        return attachments;
    }

    public JsonObject evaluate() {
        return evaluate;
    }

    public JsonObject confirmation() {
        return confirmation;
    }

    /** Moves the issue to another org with a new step, waiting to be accepted there. */
    void moveTo(Store s, String orgId) {
        currentOrgId = orgId;
        stepId = s.newId();
        stepIds.add(stepId);
        route.add(orgId);
        stateCode = 110;
        dealDeadLineStatus = 2;
        returned = false;
    }

    /** The org before the current one on the route, or null. */
    String previousOrg() {
        return route.size() >= 2 ? route.get(route.size() - 2) : null;
    }

    /** Adds a handling log entry. dealType null marks the registration entry. */
    JsonObject log(Store s, String dealType, String description, Req r, String orgId, List<Upload> files) {
        User u = r.user;
        String name = r.p("operation.dealUserName", u == null ? "" : u.name);
        Org org = s.org(orgId);
        JsonArray f = new JsonArray();
        if (files != null) {
            for (Upload x : files) {
                f.add(x.toJson());
            }
        }
        JsonObject l = Js.obj("id", s.newId(), "dealUserName", name,
                "dealTime", Js.fmt("yyyy-MM-dd HH:mm", new java.util.Date()),
                "dealDescription", description, "content", r.p("operation.content", ""),
                "dealType", dealType, "mobile", r.p("operation.mobile", u == null ? "" : u.mobile),
                "dealOrg", org == null ? null : org.ref(), "issue", Js.obj("id", id),
                "thisIssueLogAttachFiles", f);
        logs.add(l);
        if (orgId != null) {
            handledOrgIds.add(orgId);
        }
        return l;
    }

    /** The Issue / IssueBase JSON the app parses. */
    JsonObject toJson(Store s) {
        JsonObject o = data.deepCopy();
        o.addProperty("id", id);
        o.addProperty("issueId", id);
        o.addProperty("serialNumber", serialNumber);
        o.addProperty("issueStepId", stepId);
        o.add("issueStep", Js.obj("id", stepId));
        o.add("currentStep", Js.obj("id", stepId));
        Org occur = s.org(occurOrgId);
        Org cur = s.org(currentOrgId);
        Org created = s.org(createOrgId);
        o.add("occurOrg", occur == null ? null : occur.toJson());
        o.add("createOrg", created == null ? null : created.toJson());
        o.add("currentOrg", cur == null ? null : cur.toJson());
        o.addProperty("currentOrgDisplayName", cur == null ? "" : cur.orgName);
        o.addProperty("createUser", createUser);
        o.addProperty("createDate", createDate);
        o.addProperty("important", "true".equals(Js.s(data, "important")));
        o.addProperty("isEmergency", "true".equals(Js.s(data, "isEmergency")));
        o.addProperty("relatePeopleCount", (int) Js.num(Js.s(data, "relatePeopleCount")));
        o.addProperty("urgency", urgency);
        if (supervisionState != null) {
            o.addProperty("supervisionState", supervisionState);
        }
        o.addProperty("stateCode", stateCode);
        o.addProperty("status", COMPLETED.equals(state) ? 2 : AUDIT.equals(state) ? 1 : 0);
        o.addProperty("dealDeadLineStatus", COMPLETED.equals(state) ? 6 : dealDeadLineStatus);
        o.addProperty("endDate", completedDate);
        JsonObject kind = s.dictItem("事件性质", Js.s(data, "issueKind.id"));
        if (kind != null) {
            o.add("issueKind", kind);
        }
        JsonArray types = new JsonArray();
        for (String t : typeIds) {
            JsonObject type = s.issueType(t);
            if (type != null) {
                types.add(type);
            }
        }
        o.add("issueTypes", types);
        JsonArray files = new JsonArray();
        for (Upload u : attachments) {
            files.add(u.toJson());
        }
        o.add("issueAttachFiles", files);
        o.add("issueDealLogs", logs);
        if (evaluate != null) {
            o.add("issueEvaluate", evaluate);
        }
        return o;
    }

    /** The IssueCheck JSON of the detail screens. */
    JsonObject check(Store s) {
        JsonObject issue = toJson(s);
        JsonObject c = Js.obj("issue", issue, "issueAttachFiles", issue.get("issueAttachFiles"),
                "issueDealLogs", logs, "mainPartieList", mainParties);
        if (confirmation != null) {
            c.add("issueConfirmation", confirmation);
        }
        return c;
    }
}
