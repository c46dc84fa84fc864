/*
 * Holds a domain's id and name as two plain string properties, read and written without checks.
 * NewIssueTypeDomain extends this class.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 事件大类。
 */
public class IssueTypeDomain implements Serializable {
	private String id;
	private String domainName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
}
