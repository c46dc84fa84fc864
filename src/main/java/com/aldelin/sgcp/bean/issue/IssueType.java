package com.aldelin.sgcp.bean.issue;

/**
 * 选中的事件小类，indexId 为其在字典中的内部序号。
 */
public class IssueType extends IssueTypeBase {
	private int indexId;

	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}
}
