package com.aldelin.sgcp.bean.workdiary;

import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.Organization;
import java.io.Serializable;
import java.util.List;

/**
 * A work diary (工作日志): who worked, when and where, what was done, and its attachments.
 */
public class WorkDiary implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String workUserName;
	private String workTime;
	private String workPlace;
	private String workContent;
	private Organization organization;
	private List<AttachFile> workDiaryFiles;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWorkUserName() {
		return workUserName;
	}

	public void setWorkUserName(String workUserName) {
		this.workUserName = workUserName;
	}

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public String getWorkPlace() {
		return workPlace;
	}

	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}

	public String getWorkContent() {
		return workContent;
	}

	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public List<AttachFile> getWorkDiaryFiles() {
		return workDiaryFiles;
	}

	public void setWorkDiaryFiles(List<AttachFile> workDiaryFiles) {
		this.workDiaryFiles = workDiaryFiles;
	}
}
