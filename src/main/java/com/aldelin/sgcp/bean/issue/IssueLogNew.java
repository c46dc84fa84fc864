/*
 * Records one handling step of an issue: who handled it, when, how, and from which organisation.
 * It also holds the step's own attachments and a reference back to its Issue. All fields are plain
 * get/set properties without checks. IssueCheck holds these records in a list, so one Issue can be
 * reached both from there and from each record.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.Organization;
import java.io.Serializable;
import java.util.List;

/**
 * 事件处理记录。
 */
public class IssueLogNew implements Serializable {
	private String id;
	private String dealUserName;
	/**
	 * Kept as a string, so no date parsing or time zone is applied, and comparing two values
	 * compares their text.
	 */
	private String dealTime;
	/**
	 * dealDescription and content are separate text fields, and neither is filled from the other.
	 */
	private String dealDescription;
	private String content;
	/**
	 * A free string rather than an enum, so any value the caller sets is kept as it is.
	 */
	private String dealType;
	private String mobile;
	/**
	 * The organisation and the issue below are both held by reference, not copied.
	 */
	private Organization dealOrg;
	private Issue issue;
	/**
	 * Holds the attachments of this step only, stored by reference, and it is null until set.
	 */
	private List<AttachFile> thisIssueLogAttachFiles;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDealUserName() {
		return dealUserName;
	}

	public void setDealUserName(String dealUserName) {
		this.dealUserName = dealUserName;
	}

	public String getDealTime() {
		return dealTime;
	}

	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}

	public String getDealDescription() {
		return dealDescription;
	}

	public void setDealDescription(String dealDescription) {
		this.dealDescription = dealDescription;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDealType() {
		return dealType;
	}

	public void setDealType(String dealType) {
		this.dealType = dealType;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Organization getDealOrg() {
		return dealOrg;
	}

	public void setDealOrg(Organization dealOrg) {
		this.dealOrg = dealOrg;
	}

	public Issue getIssue() {
		return issue;
	}

	public void setIssue(Issue issue) {
		this.issue = issue;
	}

	public List<AttachFile> getThisIssueLogAttachFiles() {
		return thisIssueLogAttachFiles;
	}

	public void setThisIssueLogAttachFiles(List<AttachFile> thisIssueLogAttachFiles) {
		this.thisIssueLogAttachFiles = thisIssueLogAttachFiles;
	}
}
