package com.aldelin.sgcp.bean.moodlog;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a mood log: who wrote it, when, and the log it belongs to (with the log itself in
 * the list of the user's own comments).
 */
public class CommentLog implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String logId;
	private String comments;
	private String commentUser;
	private Date commentTime;
	private PeopleLog peopleLog;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCommentUser() {
		return commentUser;
	}

	public void setCommentUser(String commentUser) {
		this.commentUser = commentUser;
	}

	public Date getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(Date commentTime) {
		this.commentTime = commentTime;
	}

	public PeopleLog getPeopleLog() {
		return peopleLog;
	}

	public void setPeopleLog(PeopleLog peopleLog) {
		this.peopleLog = peopleLog;
	}
}
