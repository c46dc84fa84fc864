/*
 * Holds one user as a plain mutable bean, where every getter and setter reads or writes its field
 * directly with no checks or defaults. Until set, each string field is null and leader is false.
 * Instances are Serializable and keep an Organization reference, so that Organization must also be
 * serializable for the user to be written out.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * The logged-in user (action_get_user_info) and the users of contact lists.
 */
public class User implements Serializable {
    /**
     * Fixed at 1 so that serialized users stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String userName;
    private String name;
    /**
     * The three phone numbers are separate strings, and each may be null on its own.
     */
    private String mobile;
    private String workPhone;
    private String homePhone;
    private String workCompany;
    /**
     * setOrganization stores the given object itself rather than a copy, so later changes to that
     * object show through this user.
     */
    private Organization organization;
    /**
     * This is a primitive, so it reads false until setLeader(true) is called and can never be
     * null.
     */
    private boolean leader;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getWorkCompany() {
        return workCompany;
    }

    public void setWorkCompany(String workCompany) {
        this.workCompany = workCompany;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public boolean isLeader() {
        return leader;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }
}
