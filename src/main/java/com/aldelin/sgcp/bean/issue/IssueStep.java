/*
 * Holds only the id of an issue's handling step, with a plain getter and setter.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 事件在某一单位的处理步骤。
 */
public class IssueStep implements Serializable {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
