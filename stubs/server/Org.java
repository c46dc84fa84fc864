// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

import com.google.gson.JsonObject;

/** A seeded organisation (county, township, community, grid, or a functional department). */
public final class Org {
    String id;
    String orgName;
    String orgInternalCode;
    String initial;
    String parentId;
    String departmentNo;
    /** orgLevel.internalId: 0 grid, 10 community, 20 township, 30 county. */
    int level;
    String levelName;
    /** orgType.internalId; 0 for every org the app keeps. */
    int typeId;
    String typeName;

    public String id() {
        return id;
    }

    public String orgName() {
        return orgName;
    }

    public String parentId() {
        return parentId;
    }

    public int level() {
        return level;
    }

    public boolean functional() {
        return "职能部门".equals(typeName);
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("orgName", orgName);
        o.addProperty("orgInternalCode", orgInternalCode);
        o.addProperty("initial", initial);
        o.addProperty("parentId", parentId);
        o.addProperty("departmentNo", departmentNo);
        o.add("orgLevel", Js.obj("id", "L" + level, "internalId", level, "displayName", levelName));
        o.add("orgType", Js.obj("id", "T" + typeId, "internalId", typeId, "displayName", typeName));
        return o;
    }

    /** Just id and name, for nested references. */
    JsonObject ref() {
        return Js.obj("id", id, "orgName", orgName);
    }
}
