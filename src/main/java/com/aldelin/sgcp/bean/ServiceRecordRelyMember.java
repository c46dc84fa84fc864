/*
 * Holds the same three parts that AutoCompleteData.value joins as "memberId-name-teamId", but as
 * separate fields.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * A team member who took part in a service record.
 */
public class ServiceRecordRelyMember implements Serializable {

	private String memberId;
	private String memberName;
	/**
	 * Team of the member, so a member found under one team stays tied to it.
	 */
	private String teamId;

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}
}
