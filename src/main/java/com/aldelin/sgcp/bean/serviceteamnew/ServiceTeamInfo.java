/*
 * Holds one service team's details as plain properties read and written without checks. Unlike
 * most beans here it does not implement Serializable, so writing it with Java serialization throws
 * NotSerializableException.
 */
package com.aldelin.sgcp.bean.serviceteamnew;

import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.PropertyDict;

/**
 * One service team in detail (viewServiceTeam.json).
 */
public class ServiceTeamInfo {

	private String teamName;
	/**
	 * A stored count rather than one computed from a member list, and it is 0 until set.
	 */
	private int allTeamMembers;
	private Organization org;
	/**
	 * Kept as text, so no date parsing happens here.
	 */
	private String buildDate;
	private String remark;
	/**
	 * The team type and the organisation above are both held by reference, not copied.
	 */
	private PropertyDict teamType;

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public int getAllTeamMembers() {
		return allTeamMembers;
	}

	public void setAllTeamMembers(int allTeamMembers) {
		this.allTeamMembers = allTeamMembers;
	}

	public Organization getOrg() {
		return org;
	}

	public void setOrg(Organization org) {
		this.org = org;
	}

	public String getBuildDate() {
		return buildDate;
	}

	public void setBuildDate(String buildDate) {
		this.buildDate = buildDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public PropertyDict getTeamType() {
		return teamType;
	}

	public void setTeamType(PropertyDict teamType) {
		this.teamType = teamType;
	}
}
