/*
 * One list row of a service record. Objects and members arrive here as single name strings, not as
 * the ServiceRecordRelyObject and ServiceRecordRelyMember entries, so a row can be shown without
 * extra lookups. Every field is mutable and can be null when the server omits it.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * A service record in the list (action_service_record_list): objects and members as names, the
 * content, the day (yyyy-MM-dd) and the organization.
 */
public class ServiceRecord implements Serializable {

	private String id;
	/**
	 * One text of names, not a list; splitting it into single objects is not possible from this
	 * field.
	 */
	private String serviceObjects;
	private String serviceMembers;
	private String serviceContent;
	/**
	 * Kept as yyyy-MM-dd text. Zero-padded strings of that form sort in date order when compared
	 * as plain text.
	 */
	private String occurDate;
	private String occurPlace;
	/**
	 * A nested object rather than a name; it is null when the row carries no organization.
	 */
	private Organization organization;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServiceObjects() {
		return serviceObjects;
	}

	public void setServiceObjects(String serviceObjects) {
		this.serviceObjects = serviceObjects;
	}

	public String getServiceMembers() {
		return serviceMembers;
	}

	public void setServiceMembers(String serviceMembers) {
		this.serviceMembers = serviceMembers;
	}

	public String getServiceContent() {
		return serviceContent;
	}

	public void setServiceContent(String serviceContent) {
		this.serviceContent = serviceContent;
	}

	public String getOccurDate() {
		return occurDate;
	}

	public void setOccurDate(String occurDate) {
		this.occurDate = occurDate;
	}

	public String getOccurPlace() {
		return occurPlace;
	}

	public void setOccurPlace(String occurPlace) {
		this.occurPlace = occurPlace;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}
}
