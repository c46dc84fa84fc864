/*
 * Holds one clue record as plain properties that are read and written directly without checks. The
 * one field with a rule is state. Because it is a boxed Long, it can be null as well as 0, and
 * both mean not accepted. The issue types are a list of IssueType that is stored by reference.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;
import java.util.List;

/**
 * 网格员上报的线索（我的事件）：内容、当事人、地点、类型，受理状态 state（空或 0 为未受理）与处理答复 answer。
 */
public class GriderClueInformations implements Serializable {
	private String informationId;
	private String issueId;
	private String name;
	private String partiesName;
	private String contentText;
	private String occurDate;
	/**
	 * Unboxing a null state throws NullPointerException, and comparing two Long objects with ==
	 * compares identity. Test for null, then use equals or longValue().
	 */
	private Long state;
	private String mobile;
	private String address;
	/**
	 * The given list is stored rather than copied, so later edits to the caller's list show in
	 * this record.
	 */
	private List<IssueType> issueTypes;
	/**
	 * This is free-text reply, and it stays null until a value is set.
	 */
	private String answer;

	public String getInformationId() {
		return informationId;
	}

	public void setInformationId(String informationId) {
		this.informationId = informationId;
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPartiesName() {
		return partiesName;
	}

	public void setPartiesName(String partiesName) {
		this.partiesName = partiesName;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public String getOccurDate() {
		return occurDate;
	}

	public void setOccurDate(String occurDate) {
		this.occurDate = occurDate;
	}

	/**
	 * Returns the raw value, null included. Callers must treat both null and 0 as not accepted.
	 */
	public Long getState() {
		return state;
	}

	public void setState(Long state) {
		this.state = state;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public List<IssueType> getIssueTypes() {
		return issueTypes;
	}

	public void setIssueTypes(List<IssueType> issueTypes) {
		this.issueTypes = issueTypes;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
