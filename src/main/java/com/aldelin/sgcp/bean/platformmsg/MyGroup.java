/*
 * The class declares getters only, with no setters or constructor, so it offers no way to change a
 * group once it is built.
 */
package com.aldelin.sgcp.bean.platformmsg;

import java.io.Serializable;
import java.util.List;

/** One of the user's contact groups with its members, as action_get_group_members returns it. */
public class MyGroup implements Serializable {
    /**
     * Fixed at 1 so that serialized groups stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private String myGroup_id;
    private String myGroup_name;
    private String myGroup_remark;
    /**
     * The member list is returned as stored, so callers that modify it modify the group.
     */
    private List<Contacter> singleContacters;

    public String getMyGroup_id() {
        return myGroup_id;
    }

    public String getMyGroup_name() {
        return myGroup_name;
    }

    public String getMyGroup_remark() {
        return myGroup_remark;
    }

    public List<Contacter> getSingleContacters() {
        return singleContacters;
    }
}
