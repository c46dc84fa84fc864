/*
 * Base type whose id and audit fields are inherited by subclasses. Because it is Serializable,
 * subclasses can be written the same way without declaring it again.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * Fields every server entity carries: its id and who created or last changed it, and when.
 */
public class BaseDomain implements Serializable {
    /**
     * Fixed version number; changing it makes instances written earlier unreadable by Java
     * serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Protected, so subclasses can use id directly; the audit fields below are reached only
     * through the accessors.
     */
    protected String id;
    private String createUser;
    /**
     * Dates are kept as the text received; nothing here parses or checks them.
     */
    private String createDate;
    private String updateUser;
    private String updateDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
