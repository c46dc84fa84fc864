package com.aldelin.sgcp.bean.platformmsg;

import java.io.Serializable;

/** A member of a contact group: the user's id and name. */
public class Contacter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
