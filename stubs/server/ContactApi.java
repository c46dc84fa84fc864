// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Contacts (users of the org above, the same org, or the orgs below) and personal contact groups. */
final class ContactApi extends Api {
    ContactApi(BackendServer b) {
        super(b);
    }

    @Override
    void register() {
        b.on("contact_info", this::contacts);
        b.on("find_mygroups", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject g : s.groups()) {
                if (r.user.id.equals(Js.s(g, "ownerId"))) {
                    a.add(Js.obj("id", Js.s(g, "id"), "name", Js.s(g, "name"), "firstZm", "#"));
                }
            }
            return Reply.json(a);
        });
        b.on("get_group_members", r -> {
            JsonObject g = group(r, r.p("groupId", ""));
            if (g == null) {
                return Reply.fail("群组不存在");
            }
            JsonArray members = new JsonArray();
            for (String id : ids(g)) {
                User u = s.user(id);
                if (u != null) {
                    members.add(u.ref());
                }
            }
            return Reply.json(Js.obj("myGroup_id", Js.s(g, "id"), "myGroup_name", Js.s(g, "name"),
                    "myGroup_remark", Js.s(g, "remark"), "singleContacters", members));
        });
        b.on("add_mygroup", r -> save(r, null));
        b.on("edit_group", r -> {
            JsonObject g = group(r, r.p("myGroup.id", ""));
            return g == null ? Reply.fail("群组不存在") : save(r, g);
        });
        b.on("delete_group", r -> {
            s.groups().remove(group(r, r.p("myGroup.id", "")));
            return Reply.ok();
        });
    }

    /** gridType previousGrid = the org above, nextGrid = the orgs below, else the org itself. */
    private Reply contacts(Req r) {
        Org org = s.org(orgParam(r, "contacterVo.organization.id"));
        List<String> orgs = new ArrayList<>();
        String type = r.p("contacterVo.gridType", "currentGrid");
        if ("previousGrid".equals(type)) {
            orgs.add(org.parentId);
        } else if ("nextGrid".equals(type)) {
            for (Org c : s.children(org.id)) {
                orgs.add(c.id);
            }
        } else {
            orgs.add(org.id);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (User u : s.users()) {
            if (orgs.contains(u.orgId)) {
                Org at = s.org(u.orgId);
                rows.add(Js.obj("id", u.id, "name", u.name, "mobile", u.mobile, "firstZm", u.initial,
                        "orgName", at == null ? "" : at.orgName));
            }
        }
        return Reply.json(Js.page(rows, r, 1000));
    }

    private JsonObject group(Req r, String id) {
        JsonObject g = s.find(Store.GROUPS, id);
        return g != null && r.user.id.equals(Js.s(g, "ownerId")) ? g : null;
    }

    static List<String> ids(JsonObject g) {
        List<String> out = new ArrayList<>();
        for (com.google.gson.JsonElement e : Js.a(g, "memberIds")) {
            out.add(e.getAsString());
        }
        return out;
    }

    private Reply save(Req r, JsonObject g) {
        if (r.p("myGroup.name", "").isEmpty()) {
            return Reply.fail("群组名称不能为空");
        }
        if (g == null) {
            g = Js.obj("id", s.newId(), "ownerId", r.user.id);
            s.groups().add(g);
        }
        g.addProperty("name", r.p("myGroup.name"));
        g.addProperty("remark", r.p("myGroup.remark", ""));
        JsonArray members = new JsonArray();
        for (String id : r.list("contacterIdss")) {
            if (s.user(id) != null) {
                members.add(id);
            }
        }
        g.add("memberIds", members);
        return Reply.ok();
    }
}
