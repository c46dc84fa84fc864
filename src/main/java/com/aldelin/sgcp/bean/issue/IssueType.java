/*
 * Extends IssueTypeBase, so besides its own two fields it carries the base's id, name and domain.
 */
package com.aldelin.sgcp.bean.issue;

/**
 * 事件小类：indexId 为选中时在字典中的内部序号，content 为小类的说明（我的事件里显示的类型）。
 */
public class IssueType extends IssueTypeBase {
	/**
	 * A primitive, so it reads 0 until it is set.
	 */
	private int indexId;
	private String content;

	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
