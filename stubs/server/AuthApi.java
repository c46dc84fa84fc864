// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Login, organisations, the user's own data, password, app version, dictionaries, GPS. */
final class AuthApi extends Api {
    AuthApi(BackendServer b) {
        super(b);
    }

    @Override
    void register() {
        b.openPath("/api/login", this::login);
        b.on("org_info", this::orgInfo);
        b.onPath("/orgInfo.json", this::orgInfo);
        b.on("get_user_info", r -> Reply.json(r.user.toJson(s)));
        b.on("update_userinfo", this::updateUser);
        b.on("login_pwd", this::password);
        b.on("update_app", this::updateApp);
        b.on("dicts", r -> Reply.json(s.dict(r.p("domainName", ""))));
        b.on("is_gps_location", r -> Reply.json(s.config.get("gps")));
        b.on("upload_gps_location", this::gps);
        b.on("get_xiaqu_list", r -> {
            JsonArray a = new JsonArray();
            for (Org o : s.children(r.user.orgId)) {
                a.add(o.toJson());
            }
            return Reply.json(a);
        });
    }

    private Reply login(Req r) {
        User u = s.userByAccount(r.p("userName", ""));
        if (u == null || !u.password.equals(r.p("password"))) {
            return Reply.json(401, Js.obj("userName", "用户名或密码错误"));
        }
        Reply ok = Reply.ok();
        ok.setCookie = "JSESSIONID=" + b.login(u) + "; Path=/";
        return ok;
    }

    /** No orgId: the user's own org and its children; with orgId: that org and its children. */
    private Reply orgInfo(Req r) {
        String id = r.p("orgId", r.user.orgId);
        Org org = s.org(id);
        if (org == null) {
            return Reply.fail("机构不存在");
        }
        JsonArray kids = new JsonArray();
        for (Org c : s.children(org.id)) {
            kids.add(c.toJson());
        }
        return Reply.json(Js.obj("org", org.toJson(), "childOrgs", kids));
    }

    private Reply updateUser(Req r) {
        User u = r.user;
        String id = r.p("user.id", u.id);
        if (!id.equals(u.id)) {
            return Reply.fail("只能修改自己的信息");
        }
        u.name = r.p("user.name", u.name);
        u.mobile = r.p("user.mobile", "");
        u.workPhone = r.p("user.workPhone", "");
        u.homePhone = r.p("user.homePhone", "");
        u.workCompany = r.p("user.workCompany", "");
        return Reply.ok();
    }

    private Reply password(Req r) {
        User u = r.user;
        String next = r.p("currentPassword", "");
        if (!u.password.equals(r.p("oldPassword"))) {
            return Reply.fail("原密码错误");
        }
        if (next.isEmpty()) {
            return Reply.fail("新密码不能为空");
        }
        if (!next.equals(r.p("validatePassword", ""))) {
            return Reply.fail("两次输入的新密码不一致");
        }
        u.password = next;
        return Reply.ok();
    }

    /** config.appVersion.<versionType> = {"url":..,"version":..} offers an update; otherwise no "url" in the body. */
    private Reply updateApp(Req r) {
        JsonObject versions = s.config.getAsJsonObject("appVersion");
        String type = r.p("versionType", "cmcc");
        if (versions != null && versions.has(type)) {
            return Reply.json(versions.get(type));
        }
        return Reply.json(Js.obj("update", false));
    }

    private Reply gps(Req r) {
        JsonObject p = Js.form(r, "positioningTrajectory.");
        p.addProperty("id", s.newId());
        p.addProperty("userName", r.p("userName", r.user.userName));
        s.table(Store.GPS).add(p);
        return Reply.ok();
    }
}
