package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * A team member found by action_service_search_team: label is the name, value
 * "memberId-name-teamId", desc the team's name.
 */
public class AutoCompleteData implements Serializable {

	private String label;
	private String value;
	private String desc;
	private String teamId;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}
}
