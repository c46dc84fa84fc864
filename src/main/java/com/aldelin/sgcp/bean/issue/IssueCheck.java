/*
 * Bundles an issue's detail into one object: the issue, its registration data, attachments,
 * handling records and parties. Each is a separate property that is set and read on its own.
 * Nothing here links the fields, so whoever fills the object keeps them consistent, for example
 * the issue held in each handling record.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.AttachFile;
import java.io.Serializable;
import java.util.List;

/**
 * 事件详情：事件、附件、处理记录与当事人（action_issue_info 的回复）；草稿也以它存入数据库，id 为草稿行号。
 */
public class IssueCheck implements Serializable {
	/**
	 * This id is independent of the id of the issue inside, and the two can differ.
	 */
	private String id;
	/**
	 * Both the issue and the registration data may be set at once, and each is read through its
	 * own getter.
	 */
	private Issue issue;
	private IssueNew issueNew;
	/**
	 * The three lists are stored by reference, not copied, and stay null until set, so check for
	 * null before iterating.
	 */
	private List<AttachFile> issueAttachFiles;
	private List<IssueLogNew> issueDealLogs;
	private List<MainParties> mainPartieList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Issue getIssue() {
		return issue;
	}

	public void setIssue(Issue issue) {
		this.issue = issue;
	}

	public IssueNew getIssueNew() {
		return issueNew;
	}

	public void setIssueNew(IssueNew issueNew) {
		this.issueNew = issueNew;
	}

	public List<AttachFile> getIssueAttachFiles() {
		return issueAttachFiles;
	}

	public void setIssueAttachFiles(List<AttachFile> issueAttachFiles) {
		this.issueAttachFiles = issueAttachFiles;
	}

	public List<IssueLogNew> getIssueDealLogs() {
		return issueDealLogs;
	}

	public void setIssueDealLogs(List<IssueLogNew> issueDealLogs) {
		this.issueDealLogs = issueDealLogs;
	}

	public List<MainParties> getMainPartieList() {
		return mainPartieList;
	}

	public void setMainPartieList(List<MainParties> mainPartieList) {
		this.mainPartieList = mainPartieList;
	}
}
