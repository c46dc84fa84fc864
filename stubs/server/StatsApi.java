// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Statistics, all counted from the store: issues (disputes) by month, org and type; seeded
 * people and houses (baseInfo) by type, org and month.
 */
final class StatsApi extends Api {
    StatsApi(BackendServer b) {
        super(b);
    }

    @Override
    void register() {
        b.on("get_dispute_static_trend", this::trend);
        b.on("get_dispute_static_pie", this::pie);
        b.on("get_dispute_static_type", this::byOrg);
        b.on("get_line_static_data", this::line);
        b.on("get_pie_static_data", this::basePie);
        b.on("people_statistic_leader_list", this::leaderList);
        b.on("area_survey_moudle_list", r -> Reply.json(baseCounts(s, orgParam(r, "orgId"))));
        b.onPath("/commonPopulation/getLeaderViewCurrentData.json", this::leaderList);
        b.onPath("/issueStatistic/findIssueTypeData.json", this::byOrg);
        b.on("getissueclassify_statistics", this::classify);
        b.on("getissuecomposite_statistics", this::composite);
        b.on("getperson_statistics", this::persons);
    }

    // ---- helpers ----

    private static String thisMonth() {
        return Js.fmt("yyyy-MM", new Date());
    }

    /** The n months ending with last (yyyy-MM), oldest first. */
    private static List<String> months(String last, int n) {
        List<String> out = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM").parse(last));
        } catch (Exception e) {
            // keep the current month
        }
        c.add(Calendar.MONTH, -(n - 1));
        for (int i = 0; i < n; i++) {
            out.add(Js.fmt("yyyy-MM", c.getTime()));
            c.add(Calendar.MONTH, 1);
        }
        return out;
    }

    /** Issues that occurred in the org's area, created in the month (blank = any). */
    private List<IssueRec> issues(String org, String month) {
        List<IssueRec> out = new ArrayList<>();
        for (IssueRec i : s.issues) {
            if (s.isUnder(i.occurOrgId, org) && (month == null || month.isEmpty() || month.equals(Js.month(i.createDate)))) {
                out.add(i);
            }
        }
        return out;
    }

    private static boolean done(IssueRec i) {
        return IssueRec.COMPLETED.equals(i.state);
    }

    /** Administrative children of an org; a grid counts as its own only row. */
    private List<Org> rowsOf(String org) {
        List<Org> out = new ArrayList<>();
        for (Org o : s.children(org)) {
            if (!o.functional()) {
                out.add(o);
            }
        }
        if (out.isEmpty() && s.org(org) != null) {
            out.add(s.org(org));
        }
        return out;
    }

    /** baseInfo records of the org's area; type blank = all; population/house match the big type. */
    private static List<JsonObject> base(Store s, String org, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : s.baseInfo()) {
            boolean typeOk = type == null || type.isEmpty() || type.equals(Js.s(o, "type")) || type.equals(Js.s(o, "bigType"));
            if (typeOk && s.isUnder(Js.s(o, "orgId"), org)) {
                out.add(o);
            }
        }
        return out;
    }

    private static int count(List<JsonObject> in, String datePrefix) {
        int n = 0;
        for (JsonObject o : in) {
            n += Js.s(o, "createDate").startsWith(datePrefix) ? 1 : 0;
        }
        return n;
    }

    /** The StatisticsBaseInfoAddCountVo of an org's area (area overview, cadre home page). */
    static JsonObject baseCounts(Store s, String orgId) {
        Org org = s.org(orgId);
        List<JsonObject> people = base(s, orgId, "population");
        List<JsonObject> houses = base(s, orgId, "house");
        List<String> rentalAddresses = new ArrayList<>();
        for (JsonObject h : base(s, orgId, "rentalHouse")) {
            rentalAddresses.add(Js.s(h, "address"));
        }
        int rentalPeople = 0;
        for (JsonObject p : people) {
            rentalPeople += rentalAddresses.contains(Js.s(p, "address")) ? 1 : 0;
        }
        List<JsonObject> all = base(s, orgId, "");
        return Js.obj("id", orgId, "parentId", org == null ? null : org.parentId, "orgLevel", org == null ? 0 : org.level,
                "statisticsType", org == null ? "" : org.orgName,
                "allCount", all.size(), "thisMonthCount", count(all, thisMonth()), "todayAddCount", count(all, Js.today()),
                "houseCount", houses.size(), "peopleCount", people.size(),
                "householdStaffCount", base(s, orgId, "householdStaff").size(),
                "floatingPopulationCount", base(s, orgId, "floatingPopulation").size(),
                "rentalHouseCount", base(s, orgId, "rentalHouse").size(), "rentalPeopleCount", rentalPeople);
    }

    // ---- disputes ----

    private Reply trend(Req r) {
        String org = orgParam(r, "orgId");
        JsonArray a = new JsonArray();
        for (String m : months(r.p("dateStr", thisMonth()), 6)) {
            a.add(Js.obj("month", m, "num", issues(org, m).size()));
        }
        return Reply.json(a);
    }

    private Reply pie(Req r) {
        List<IssueRec> in = issues(orgParam(r, "orgId"), r.p("dateStr", ""));
        int completed = 0, supervised = 0;
        for (IssueRec i : in) {
            completed += done(i) ? 1 : 0;
            supervised += i.supervisionState != null ? 1 : 0;
        }
        int score = in.isEmpty() ? 0 : completed * 100 / in.size();
        JsonArray a = new JsonArray();
        a.add(Js.obj("month", r.p("dateStr", ""), "num", in.size(), "issueadd", in.size(),
                "assisthandle", in.size() - completed, "completed", completed, "score", score, "supervise", supervised));
        return Reply.json(a);
    }

    /** One row per child org: id = org id (a tap drills down), domainName = org name. */
    private Reply byOrg(Req r) {
        JsonArray a = new JsonArray();
        for (Org o : rowsOf(orgParam(r, "orgId"))) {
            List<IssueRec> in = issues(o.id, r.p("time", ""));
            int completed = 0;
            for (IssueRec i : in) {
                completed += done(i) ? 1 : 0;
            }
            a.add(Js.obj("id", o.id, "domainName", o.orgName, "issueadd", in.size(), "assisthandle", in.size() - completed,
                    "completed", completed));
        }
        return Reply.json(a);
    }

    private Reply classify(Req r) {
        String month = month(r);
        Map<String, int[]> byKey = new LinkedHashMap<>();
        for (String k : new String[]{"contract", "security", "peoplelive"}) {
            byKey.put(k, new int[2]);
        }
        for (IssueRec i : issues(orgParam(r, "orgId"), month)) {
            for (String t : i.typeIds) {
                JsonObject d = s.issueDomain(Js.s(s.issueType(t), "issueTypeDomain.id"));
                int[] c = d == null ? null : byKey.get(Js.s(d, "statKey"));
                if (c != null) {
                    c[done(i) ? 1 : 0]++;
                    break;
                }
            }
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, int[]> e : byKey.entrySet()) {
            o.addProperty(e.getKey() + "Todo", e.getValue()[0]);
            o.addProperty(e.getKey() + "Done", e.getValue()[1]);
        }
        return Reply.json(o);
    }

    /** issueStatistic.year + issueStatistic.month (0-based) as yyyy-MM; the current month when absent. */
    private static String month(Req r) {
        String y = r.p("issueStatistic.year", "");
        int m = r.i("issueStatistic.month", -1);
        return y.isEmpty() || m < 0 ? thisMonth() : String.format("%s-%02d", y, m + 1);
    }

    private Reply composite(Req r) {
        String org = orgParam(r, "orgId");
        String month = month(r);
        double add = 0, completed = 0, handling = 0, assistClose = 0, legacy = 0, supervise = 0;
        for (IssueRec i : issues(org, "")) {
            boolean inMonth = month.equals(Js.month(i.createDate));
            add += inMonth ? 1 : 0;
            handling += inMonth && !done(i) ? 1 : 0;
            boolean closedInMonth = done(i) && month.equals(Js.month(i.completedDate));
            completed += closedInMonth ? 1 : 0;
            assistClose += closedInMonth && i.route.size() > 1 ? 1 : 0;
            legacy += Js.month(i.createDate).compareTo(month) < 0 && (!done(i) || Js.month(i.completedDate).compareTo(month) >= 0) ? 1 : 0;
            supervise += inMonth && i.supervisionState != null ? 1 : 0;
        }
        double score = add + legacy == 0 ? 0 : Math.round(completed * 1000.0 / (add + legacy)) / 10.0;
        return Reply.json(Js.obj("issueadd", add, "completed", completed, "assisthandle", handling, "assistclose", assistClose,
                "monthlegacy", legacy, "supervise", supervise, "score", score));
    }

    // ---- people and houses ----

    private Reply line(Req r) {
        List<JsonObject> in = base(s, orgParam(r, "orgId"), r.p("type", ""));
        JsonArray a = new JsonArray();
        for (String m : months(r.p("yearMonth", thisMonth()), 6)) {
            a.add(Js.obj("statisticsType", m, "thisMonthCount", count(in, m)));
        }
        return Reply.json(a);
    }

    private Reply basePie(Req r) {
        String upTo = r.p("yearMonth", "9999-99");
        JsonArray a = new JsonArray();
        for (Org o : rowsOf(orgParam(r, "orgId"))) {
            int n = 0;
            for (JsonObject x : base(s, o.id, r.p("type", ""))) {
                n += Js.month(Js.s(x, "createDate")).compareTo(upTo) <= 0 ? 1 : 0;
            }
            a.add(Js.obj("id", o.id, "statisticsType", o.orgName, "thisMonthCount", n));
        }
        return Reply.json(a);
    }

    /** One row per child org plus a 合计 (total) row. */
    private Reply leaderList(Req r) {
        String org = orgParam(r, "orgId");
        String type = r.p("type", "");
        List<JsonObject> rows = new ArrayList<>();
        int all = 0, month = 0, today = 0;
        for (Org o : rowsOf(org)) {
            List<JsonObject> in = base(s, o.id, type);
            int m = count(in, thisMonth()), t = count(in, Js.today());
            rows.add(Js.obj("id", o.id, "parentId", o.parentId, "orgLevel", o.level, "statisticsType", o.orgName,
                    "allCount", in.size(), "thisMonthCount", m, "todayAddCount", t));
            all += in.size();
            month += m;
            today += t;
        }
        rows.add(Js.obj("id", org, "orgLevel", 0, "statisticsType", "合计", "allCount", all, "thisMonthCount", month,
                "todayAddCount", today));
        return Reply.json(Js.page(rows, r, 1000));
    }

    /** {"all":"N.0","<type name>":"n",...}: all values are strings, as the app reads a raw HashMap. */
    private Reply persons(Req r) {
        String from = day(r.p("startDate", "")), to = day(r.p("endDate", ""));
        JsonObject names = s.config.getAsJsonObject("baseInfoTypes");
        Map<String, Integer> counts = new LinkedHashMap<>();
        int all = 0;
        for (JsonObject p : base(s, orgParam(r, "orgId"), "population")) {
            if (Js.between(Js.s(p, "createDate"), from, to)) {
                String name = names.has(Js.s(p, "type")) ? names.get(Js.s(p, "type")).getAsString() : Js.s(p, "type");
                counts.merge(name, 1, Integer::sum);
                all++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("all", all + ".0");
        for (Map.Entry<String, JsonElement> e : names.entrySet()) {
            if (!e.getKey().endsWith("House")) {
                counts.putIfAbsent(e.getValue().getAsString(), 0);
            }
        }
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            o.addProperty(e.getKey(), String.valueOf(e.getValue()));
        }
        return Reply.json(o);
    }

    /** "yyyy-M-d 00:00:00" -> "yyyy-MM-dd" ("" when blank or unreadable). */
    private static String day(String v) {
        try {
            return v.isEmpty() ? "" : Js.fmt("yyyy-MM-dd", new SimpleDateFormat("yyyy-M-d").parse(v.split(" ")[0]));
        } catch (Exception e) {
            return "";
        }
    }
}
