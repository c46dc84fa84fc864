/*
 * Holds an issue while it is being registered: subject, place, time, text, two flags, types,
 * people and kind. All of these are plain properties read and written directly. Nothing is
 * validated here, so an empty subject or a negative people count is stored as given. Whoever fills
 * the object must check such values before using them.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.PropertyDict;
import java.io.Serializable;
import java.util.List;

/**
 * 登记中的事件（事件草稿的内容）。
 */
public class IssueNew implements Serializable {
	private String id;
	private String subject;
	private String occurLocation;
	/**
	 * A string, not a Date, so its format is whatever was entered.
	 */
	private String occurDate;
	private String issueContent;
	/**
	 * Both flags are primitives that default to false until set.
	 */
	private boolean important;
	private boolean isEmergency;
	/**
	 * The list is stored by reference and may hold several types.
	 */
	private List<IssueType> issueTypes;
	private String mainCharacters;
	/**
	 * This is a primitive int that defaults to 0, so 0 cannot be told apart from not set.
	 */
	private int relatePeopleCount;
	/**
	 * The kind is a PropertyDict held by reference.
	 */
	private PropertyDict issueKind;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getOccurLocation() {
		return occurLocation;
	}

	public void setOccurLocation(String occurLocation) {
		this.occurLocation = occurLocation;
	}

	public String getOccurDate() {
		return occurDate;
	}

	public void setOccurDate(String occurDate) {
		this.occurDate = occurDate;
	}

	public String getIssueContent() {
		return issueContent;
	}

	public void setIssueContent(String issueContent) {
		this.issueContent = issueContent;
	}

	public boolean isImportant() {
		return important;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}

	/**
	 * The getter isEmergency() matches the field name, while the setter adds Is to it as
	 * setIsEmergency. Any code that finds these accessors by name depends on both spellings.
	 */
	public boolean isEmergency() {
		return isEmergency;
	}

	public void setIsEmergency(boolean isEmergency) {
		this.isEmergency = isEmergency;
	}

	public List<IssueType> getIssueTypes() {
		return issueTypes;
	}

	public void setIssueTypes(List<IssueType> issueTypes) {
		this.issueTypes = issueTypes;
	}

	public String getMainCharacters() {
		return mainCharacters;
	}

	public void setMainCharacters(String mainCharacters) {
		this.mainCharacters = mainCharacters;
	}

	public int getRelatePeopleCount() {
		return relatePeopleCount;
	}

	public void setRelatePeopleCount(int relatePeopleCount) {
		this.relatePeopleCount = relatePeopleCount;
	}

	public PropertyDict getIssueKind() {
		return issueKind;
	}

	public void setIssueKind(PropertyDict issueKind) {
		this.issueKind = issueKind;
	}
}
