/*
 * Mutable holder for one search result. The fields that are filled depend on what kind of object
 * was found: a person uses name and idCardNo, a house houseAddress, a place locationName. A picker
 * can copy id, objectId and objectType field by field into a ServiceRecordRelyObject, which has
 * fields of the same names.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * A service object found by action_service_search_object: a person (name, ID card), a house
 * (address, type) or a place (name, type).
 */
public class ServiceObjectPopulationVo implements Serializable {

	private String id;
	/**
	 * Kept apart from id; the two can differ and both are carried over.
	 */
	private String objectId;
	private String name;
	private String idCardNo;
	/**
	 * May be a key such as those in BaseInfoTables; BaseInfoTables.getTypeDisplayNames returns the
	 * key itself when it is unknown.
	 */
	private String objectType;
	/**
	 * Display text of the type as sent by the server, so the view can show it without looking the
	 * key up.
	 */
	private String objectTypeCname;
	/**
	 * Filled for houses; for people and places it can stay null.
	 */
	private String houseAddress;
	private String locationName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectTypeCname() {
		return objectTypeCname;
	}

	public void setObjectTypeCname(String objectTypeCname) {
		this.objectTypeCname = objectTypeCname;
	}

	public String getHouseAddress() {
		return houseAddress;
	}

	public void setHouseAddress(String houseAddress) {
		this.houseAddress = houseAddress;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
}
