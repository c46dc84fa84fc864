package com.aldelin.sgcp.bean.issue;

/**
 * 事件大类（action_get_issue_bigtype 的列表项）。
 */
public class NewIssueTypeDomain extends IssueTypeDomain {
}
