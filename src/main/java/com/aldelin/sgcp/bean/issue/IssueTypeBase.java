/*
 * Holds an issue type's id and name together with its domain, all as plain properties. IssueType
 * extends this class.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 事件小类及其所属大类。
 */
public class IssueTypeBase implements Serializable {
	private String id;
	private String issueTypeName;
	/**
	 * Held by reference and null until set, so getIssueTypeDomain().getDomainName() needs a null
	 * check first.
	 */
	private IssueTypeDomain issueTypeDomain;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIssueTypeName() {
		return issueTypeName;
	}

	public void setIssueTypeName(String issueTypeName) {
		this.issueTypeName = issueTypeName;
	}

	public IssueTypeDomain getIssueTypeDomain() {
		return issueTypeDomain;
	}

	public void setIssueTypeDomain(IssueTypeDomain issueTypeDomain) {
		this.issueTypeDomain = issueTypeDomain;
	}
}
