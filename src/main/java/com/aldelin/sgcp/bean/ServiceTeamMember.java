/*
 * Details of one team member. Unlike most records it is identified by baseId, not by a field named
 * id, so code that reads id from other beans must use baseId here. Gender is a PropertyDict
 * dictionary entry rather than text, and org is a nested Organization. Every field is mutable and
 * can be null.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * A member of a service team (action_service_team_member_list / _view); baseId is the id the
 * member actions take.
 */
public class ServiceTeamMember implements Serializable {

	/**
	 * The key passed to the member view and list actions.
	 */
	private String baseId;
	private String name;
	/**
	 * Nested organization the member belongs to; it is null when the server sends none.
	 */
	private Organization org;
	private String mobile;
	private String job;
	private String unit;
	private String unitJob;
	/**
	 * A dictionary entry, so a view shows the entry's display text rather than a raw value.
	 */
	private PropertyDict gender;
	private String homePhone;
	private String remark;
	/**
	 * Kept as text as received; it is never parsed here.
	 */
	private String birthday;

	public String getBaseId() {
		return baseId;
	}

	public void setBaseId(String baseId) {
		this.baseId = baseId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Organization getOrg() {
		return org;
	}

	public void setOrg(Organization org) {
		this.org = org;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnitJob() {
		return unitJob;
	}

	public void setUnitJob(String unitJob) {
		this.unitJob = unitJob;
	}

	public PropertyDict getGender() {
		return gender;
	}

	public void setGender(PropertyDict gender) {
		this.gender = gender;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
