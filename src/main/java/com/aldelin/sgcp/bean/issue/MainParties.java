/*
 * Holds one party of an issue: name, identity document type and number, contact and address. All
 * are plain properties without checks.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.PropertyDictSimple;
import java.io.Serializable;

/**
 * 事件当事人。
 */
public class MainParties implements Serializable {
	private String partyName;
	/**
	 * The document type is a PropertyDictSimple held by reference, while its number is plain text
	 * beside it, and nothing keeps the two in step.
	 */
	private PropertyDictSimple certifivateType;
	/**
	 * The number is a string, so leading zeros and letters are kept as entered.
	 */
	private String certifivateNumber;
	/**
	 * Contact details are stored as free text, and no format is enforced.
	 */
	private String partyLinkPattern;
	private String partyAddress;

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public PropertyDictSimple getCertifivateType() {
		return certifivateType;
	}

	public void setCertifivateType(PropertyDictSimple certifivateType) {
		this.certifivateType = certifivateType;
	}

	public String getCertifivateNumber() {
		return certifivateNumber;
	}

	public void setCertifivateNumber(String certifivateNumber) {
		this.certifivateNumber = certifivateNumber;
	}

	public String getPartyLinkPattern() {
		return partyLinkPattern;
	}

	public void setPartyLinkPattern(String partyLinkPattern) {
		this.partyLinkPattern = partyLinkPattern;
	}

	public String getPartyAddress() {
		return partyAddress;
	}

	public void setPartyAddress(String partyAddress) {
		this.partyAddress = partyAddress;
	}
}
