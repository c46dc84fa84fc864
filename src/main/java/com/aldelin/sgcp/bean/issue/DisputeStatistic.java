/*
 * Carries one row of dispute statistics as plain get/set properties with no derived values. In any
 * one row, the fields its shape does not use stay at their defaults, null for the strings and 0
 * for the ints. As a result, a count of 0 cannot be told apart from a count that was never set.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 矛盾纠纷统计：按月的事件数（趋势），一个月的新增、在办、办结、办结率与督办数（饼图），或按单位的一行（id、domainName）。
 */
public class DisputeStatistic implements Serializable {
	private String id;
	private String domainName;
	/**
	 * The month is kept as text, so its format is whatever the caller puts in, and nothing here
	 * parses it.
	 */
	private String month;
	/**
	 * The per-month count that the trend shape uses.
	 */
	private int num;
	private int issueadd;
	private int assisthandle;
	private int completed;
	/**
	 * Held as an int, so a fractional score cannot be stored here.
	 */
	private int score;
	private int supervise;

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

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getIssueadd() {
		return issueadd;
	}

	public void setIssueadd(int issueadd) {
		this.issueadd = issueadd;
	}

	public int getAssisthandle() {
		return assisthandle;
	}

	public void setAssisthandle(int assisthandle) {
		this.assisthandle = assisthandle;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getSupervise() {
		return supervise;
	}

	public void setSupervise(int supervise) {
		this.supervise = supervise;
	}
}
