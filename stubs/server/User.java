// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonObject;

/** A seeded account. The password stays on the server; toJson leaves it out. */
public final class User {
    String id;
    String userName;
    String password;
    String name;
    String mobile;
    String workPhone;
    String homePhone;
    String workCompany;
    String orgId;
    String initial;
    boolean leader;

    public String id() {
        return id;
    }

    /** The login account. */
    public String userName() {
        return userName;
    }

    public String password() {
        return password;
    }

    public String name() {
        return name;
    }

    public String mobile() {
        return mobile;
    }

    public String workPhone() {
        return workPhone;
    }

    public String homePhone() {
        return homePhone;
    }

    public String workCompany() {
        return workCompany;
    }

    public String orgId() {
        return orgId;
    }

    public boolean leader() {
        return leader;
    }

    JsonObject toJson(Store s) {
        JsonObject o = ref();
        o.addProperty("userName", userName);
        o.addProperty("mobile", mobile);
        o.addProperty("workPhone", workPhone);
        o.addProperty("homePhone", homePhone);
        o.addProperty("workCompany", workCompany);
        o.addProperty("leader", leader);
        o.addProperty("isLeader", leader);
        Org org = s.org(orgId);
        if (org != null) {
            o.add("organization", org.toJson());
        }
        return o;
    }

    JsonObject ref() {
        return Js.obj("id", id, "name", name);
    }
}
