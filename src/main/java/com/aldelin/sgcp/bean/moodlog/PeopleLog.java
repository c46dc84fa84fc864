/*
 * Holds one mood log as a plain serializable bean, each field read and written directly with no
 * checks or derived values. It covers text, place, author, organisation, publish time, comments
 * and three attachment lists. commentNums is stored on its own and is not counted from the
 * comments list, so the two can differ. All three attachment lists hold PeopleLogAttachFiles, and
 * only the list a file sits in tells which group it belongs to.
 */
package com.aldelin.sgcp.bean.moodlog;

import com.aldelin.sgcp.bean.Organization;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A mood (people) log, 民情日志: what the list, view and edit screens show, with its comments and its
 * three groups of attachments (files, content recordings, summary recordings).
 */
public class PeopleLog implements Serializable {
	/**
	 * Fixed so that serialized logs stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	/**
	 * belonger and the later createUser are separate strings, and nothing here makes them match.
	 */
	private String belonger;
	/**
	 * A mutable Date stored by reference, so changing the passed object later also changes this
	 * log.
	 */
	private Date publishDate;
	private String address;
	private String contents;
	private String summary;
	private String createUser;
	private Organization organization;
	/**
	 * A primitive, so it is 0 until set.
	 */
	private int commentNums;
	/**
	 * A CommentLog can hold a PeopleLog in turn, so a serialized log may reach itself through its
	 * comments. Java serialization writes such a shared object only once.
	 */
	private List<CommentLog> comments;
	/**
	 * The three lists are stored as given rather than copied, and any of them may be null.
	 */
	private List<PeopleLogAttachFiles> peopleLogFiles;
	private List<PeopleLogAttachFiles> peopleLogContentFiles;
	private List<PeopleLogAttachFiles> peopleLogSummaryFiles;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBelonger() {
		return belonger;
	}

	public void setBelonger(String belonger) {
		this.belonger = belonger;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public int getCommentNums() {
		return commentNums;
	}

	public void setCommentNums(int commentNums) {
		this.commentNums = commentNums;
	}

	public List<CommentLog> getComments() {
		return comments;
	}

	public void setComments(List<CommentLog> comments) {
		this.comments = comments;
	}

	public List<PeopleLogAttachFiles> getPeopleLogFiles() {
		return peopleLogFiles;
	}

	public void setPeopleLogFiles(List<PeopleLogAttachFiles> peopleLogFiles) {
		this.peopleLogFiles = peopleLogFiles;
	}

	public List<PeopleLogAttachFiles> getPeopleLogContentFiles() {
		return peopleLogContentFiles;
	}

	public void setPeopleLogContentFiles(List<PeopleLogAttachFiles> peopleLogContentFiles) {
		this.peopleLogContentFiles = peopleLogContentFiles;
	}

	public List<PeopleLogAttachFiles> getPeopleLogSummaryFiles() {
		return peopleLogSummaryFiles;
	}

	public void setPeopleLogSummaryFiles(List<PeopleLogAttachFiles> peopleLogSummaryFiles) {
		this.peopleLogSummaryFiles = peopleLogSummaryFiles;
	}
}
