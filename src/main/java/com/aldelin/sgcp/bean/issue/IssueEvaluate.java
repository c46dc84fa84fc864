/*
 * Holds one evaluation of an issue, namely its id, time, type code and text, as plain properties
 * with no checks.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;
import java.util.Date;

/**
 * 事件评价。
 */
public class IssueEvaluate implements Serializable {
	private String id;
	/**
	 * A mutable java.util.Date stored by reference, so changing the passed object later also
	 * changes this evaluation's time.
	 */
	private Date evaluateTime;
	/**
	 * This is boxed, so null means no type was set, which is distinct from every numeric code.
	 */
	private Integer evaluateType;
	private String evaluateContent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getEvaluateTime() {
		return evaluateTime;
	}

	public void setEvaluateTime(Date evaluateTime) {
		this.evaluateTime = evaluateTime;
	}

	public Integer getEvaluateType() {
		return evaluateType;
	}

	public void setEvaluateType(Integer evaluateType) {
		this.evaluateType = evaluateType;
	}

	public String getEvaluateContent() {
		return evaluateContent;
	}

	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}
}
