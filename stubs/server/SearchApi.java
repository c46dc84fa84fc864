// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-text search over the user's area (R.string.search_* paths, served at /api/search_all,
 * search_population, search_house, search_issue, search_servicerecord, search_peopleLog).
 * A record matches when one of its text fields contains the words.
 */
final class SearchApi extends Api {
    SearchApi(BackendServer b) {
        super(b);
    }

    @Override
    void register() {
        b.on("search_all", r -> search(r, ""));
        b.on("search_population", r -> search(r, "populations"));
        b.on("search_house", r -> search(r, "houseinfo"));
        b.on("search_issue", r -> search(r, "issues"));
        b.on("search_servicerecord", r -> search(r, "serviceRecords"));
        b.on("search_peopleLog", r -> search(r, "peopleLog"));
    }

    private Reply search(Req r, String only) {
        String org = r.user.orgId;
        String words = r.p("parameter", "");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : s.baseInfo()) {
            if (!s.isUnder(Js.s(o, "orgId"), org)) {
                continue;
            }
            boolean person = "population".equals(Js.s(o, "bigType"));
            JsonObject d = Js.obj("docBizType", person ? "populations" : "houseinfo", "dataId", Js.s(o, "id"),
                    "type", Js.s(o, "type"), "dataName", Js.s(o, "name"), "idCardNo", Js.s(o, "idCardNo"),
                    "gender", Js.s(o, "gender"), "currentAddress", Js.s(o, "address"), "address", Js.s(o, "address"),
                    "properTypersonMobile", Js.s(o, "mobile"), "isRentalHouse", "rentalHouse".equals(Js.s(o, "type")) ? 1 : 0);
            hits.add(d);
        }
        for (IssueRec i : s.issues) {
            if (s.isUnder(i.occurOrgId, org)) {
                hits.add(Js.obj("docBizType", "issues", "dataId", i.id, "subject", i.subject(), "dataName", i.subject(),
                        "occurLocation", Js.s(i.data, "occurLocation"), "mainCharacters", Js.s(i.data, "mainCharacters"),
                        "serialNumber", i.serialNumber));
            }
        }
        for (JsonObject rec : s.serviceRecords()) {
            if (s.isUnder(Js.s(rec, "orgId"), org)) {
                StringBuilder objects = new StringBuilder();
                for (JsonElement e : Js.a(rec, "objects")) {
                    objects.append(Js.s(e.getAsJsonObject(), "objectName")).append(' ');
                }
                hits.add(Js.obj("docBizType", "serviceRecords", "dataId", Js.s(rec, "id"), "serviceObjects", objects.toString().trim(),
                        "occurPlace", Js.s(rec, "occurPlace"), "dataName", Js.s(rec, "serviceContent")));
            }
        }
        for (JsonObject l : s.moodLogs()) {
            if (s.isUnder(Js.s(l, "orgId"), org)) {
                hits.add(Js.obj("docBizType", "peopleLog", "dataId", Js.s(l, "id"), "title", Js.s(l, "title"),
                        "dataName", Js.s(l, "title"), "address", Js.s(l, "address")));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : hits) {
            if ((only.isEmpty() || only.equals(Js.s(h, "docBizType"))) && contains(h, words)) {
                rows.add(h);
            }
        }
        return Reply.json(Js.page(rows, r, 20));
    }

    private static boolean contains(JsonObject h, String words) {
        for (String w : words.trim().split("\\s+")) {
            boolean found = false;
            for (String k : h.keySet()) {
                found |= !k.equals("docBizType") && Js.s(h, k).contains(w);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
