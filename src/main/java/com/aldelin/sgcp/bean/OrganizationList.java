/*
 * Pairs one Organization, exposed as currentOrg, with a list of Organizations exposed as
 * childOrgList; both start non-null.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrganizationList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Organization> childOrgs = new ArrayList<Organization>();

    private Organization org = new Organization();

    /**
     * The accessor names differ from the fields childOrgs and org, so field-based and getter-based
     * mapping see different keys.
     */
    public List<Organization> getChildOrgList() {
        return childOrgs;
    }

    public void setChildOrgList(List<Organization> childOrgList) {
        this.childOrgs = childOrgList;
    }

    public Organization getCurrentOrg() {
        return org;
    }

    public void setCurrentOrg(Organization currentOrg) {
        this.org = currentOrg;
    }

}
