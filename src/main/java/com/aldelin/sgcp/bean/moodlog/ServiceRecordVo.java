/*
 * Extends ServiceRecord with the team, members, objects and attachments, so one object carries
 * both the inherited fields and these. The added fields are plain properties with no checks and no
 * link to each other.
 */
package com.aldelin.sgcp.bean.moodlog;

import com.aldelin.sgcp.bean.ServiceRecord;
import com.aldelin.sgcp.bean.ServiceRecordAttachment;
import com.aldelin.sgcp.bean.ServiceRecordRelyMember;
import com.aldelin.sgcp.bean.ServiceRecordRelyObject;

import java.util.List;

/**
 * A service record in full (action_service_record_detail / _before_update): the list fields of
 * ServiceRecord with the team, the members, the objects and the attachments.
 */
public class ServiceRecordVo extends ServiceRecord {

	/**
	 * teamId and teamName are separate strings, and setting one does not update the other.
	 */
	private String teamId;
	private String teamName;
	/**
	 * The lists are stored as given rather than copied and stay null until set, so check for null
	 * before iterating.
	 */
	private List<ServiceRecordRelyMember> members;
	private List<ServiceRecordRelyObject> objects;
	/**
	 * The attachments are typed as ServiceRecordAttachment, not AttachFile as in the issue and log
	 * beans.
	 */
	private List<ServiceRecordAttachment> serviceRecordAttachments;

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public List<ServiceRecordRelyMember> getMembers() {
		return members;
	}

	public void setMembers(List<ServiceRecordRelyMember> members) {
		this.members = members;
	}

	public List<ServiceRecordRelyObject> getObjects() {
		return objects;
	}

	public void setObjects(List<ServiceRecordRelyObject> objects) {
		this.objects = objects;
	}

	public List<ServiceRecordAttachment> getServiceRecordAttachments() {
		return serviceRecordAttachments;
	}

	public void setServiceRecordAttachments(List<ServiceRecordAttachment> serviceRecordAttachments) {
		this.serviceRecordAttachments = serviceRecordAttachments;
	}
}
