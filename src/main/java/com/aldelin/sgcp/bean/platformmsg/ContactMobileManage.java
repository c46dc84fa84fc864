/*
 * Holds one address-book contact as plain serializable properties, each read and written directly
 * without checks.
 */
package com.aldelin.sgcp.bean.platformmsg;

import java.io.Serializable;

/**
 * A contact of the address book (action_contact_info): name, mobile, head picture and the
 * index letter it is listed under.
 */
public class ContactMobileManage implements Serializable {
    /**
     * Fixed at 1 so that serialized contacts stay readable while the field layout remains
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String mobile;
    /**
     * imgName and headerUrl are kept apart, and nothing here builds one from the other.
     */
    private String imgName;
    private String headerUrl;
    /**
     * A plain string that nothing here derives from name or checks for length.
     */
    private String firstZm;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getFirstZm() {
        return firstZm;
    }

    public void setFirstZm(String firstZm) {
        this.firstZm = firstZm;
    }
}
