/*
 * Shares id, objectId and objectType with ServiceObjectPopulationVo. objectName takes one name for
 * any kind of object, whether person, house or place.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * A person, house or place a service record served.
 */
public class ServiceRecordRelyObject implements Serializable {

	private String id;
	private String objectId;
	/**
	 * One display name whatever the kind, for example the person's name or the house's address.
	 */
	private String objectName;
	/**
	 * Type key of the object, in the same form as ServiceObjectPopulationVo.objectType.
	 */
	private String objectType;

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

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
}
