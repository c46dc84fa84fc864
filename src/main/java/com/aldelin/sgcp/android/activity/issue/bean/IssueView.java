/*
 * Holds the fields of one issue record as a mutable bean built on BaseDomain, with getters and
 * setters and no logic between them. Values go in through setters and come back out through
 * getters unchanged, and no method reads or changes any field but its own. Most fields are boxed
 * types or object references and stay null until set. dealDeadLineStatus and dealUsedTime are
 * primitives, so they start at zero and can never be null.
 */
package com.aldelin.sgcp.android.activity.issue.bean;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.issue.IssueAttachFile;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.bean.issue.IssueStep;
import com.aldelin.sgcp.bean.issue.IssueType;

import java.util.Date;
import java.util.List;

/**
 * No constructor is declared, so the default one leaves every field at its Java default and the
 * caller fills the bean by setters alone.
 */
public class IssueView extends BaseDomain {
	/**
	 * Declared as Long, not boolean, so it holds a number and stays null until setIsUnite runs.
	 */
	private Long isUnite;

	/**
	 * A boxed Boolean has three states: true, false, or null when never set. Unboxing it in a
	 * condition while it is null throws NullPointerException, and the same holds for isAnonymous,
	 * commandCenter and queryForApp.
	 */
	private Boolean isEmergency;

	private String userName;

	private Organization occurOrg;

	private Date occurDate;

	private String subject;

	private String sourcePerson;

	private Organization source;

	private String sourceMobile;

	private PropertyDict sourceKind;

	private String sourceAddress;

	/**
	 * lon and lat are set separately, so one can be non-null while the other is still null.
	 */
	private Double lon;

	private Double lat;

	private Boolean isAnonymous;

	private Integer isFiltration;

	private String domainName;

	private String other;

	private PropertyDict belongType;

	private String seatNo;

	private String serialNumber;

	private String issueContent;

	private Organization target;

	private Boolean queryForApp;

	private Long supervisionState;

	private Long peopleOrSystem;

	/**
	 * The list reference passed to setIssueTypes is stored as given. Later changes the caller
	 * makes to that list show through getIssueTypes, and the reverse.
	 */
	private List<IssueType> issueTypes;

	private Integer viewStatus;

	private Integer actionStatus;

	private Boolean commandCenter;

	/**
	 * Nothing here keeps issueTypeName or issueTypeDomainId in step with the issueTypes list, and
	 * each is set on its own.
	 */
	private String issueTypeName;

	private Date endDate;

	private Date createDate;

	private String myNum;

	private String dealusername;

	/**
	 * Kept as a String rather than a Date, so no parsing or format check happens when it is set.
	 */
	private String dealTime;

	/**
	 * A primitive int, so it reads 0 before any setter runs, unlike the boxed status fields around
	 * it that read null.
	 */
	private int dealDeadLineStatus;

	private Date dealDeadLine;

	/**
	 * deadlineDays and dealDeadLine are separate values, and neither is derived from the other
	 * here.
	 */
	private Integer deadlineDays;

	private PropertyDict issueKind;

	private Integer urgency;

	private Long completeApplyOrgId;

	private Integer completeApplyStatus;

	private List<IssueLogNew> issueDealLogs;

	/**
	 * A primitive long that is 0 until set. setDealUsedTime accepts any long, negative included.
	 */
	private long dealUsedTime;

	private Integer delayStatus;

	private Long issueTypeDomainId;

	private Integer effectiveness;

	private Integer isTop;

	private IssueStep issueStep;

	private Long stateCode;

	/**
	 * Set independently of issueStep, and no method checks that the two agree.
	 */
	private Long stepId;

	private Integer handlingStatus;

	/**
	 * The before and after attachment lists are separate references, and each setter replaces only
	 * its own list.
	 */
	private List<IssueAttachFile> issueAttachFilesAfter;

	private List<IssueAttachFile> issueAttachFilesBefore;

	private String firstUsername;

	private Integer flag;

	/**
	 * Returns the stored list itself, or null if none was set. Callers that modify it change this
	 * bean's contents.
	 */
	public List<IssueAttachFile> getIssueAttachFilesBefore() {
		return issueAttachFilesBefore;
	}

	public void setIssueAttachFilesBefore(List<IssueAttachFile> issueAttachFilesBefore) {
		this.issueAttachFilesBefore = issueAttachFilesBefore;
	}

	public List<IssueAttachFile> getIssueAttachFilesAfter() {
		return issueAttachFilesAfter;
	}

	public void setIssueAttachFilesAfter(List<IssueAttachFile> issueAttachFilesAfter) {
		this.issueAttachFilesAfter = issueAttachFilesAfter;
	}

	public Integer getUrgency() {
		return urgency;
	}

	public void setUrgency(Integer urgency) {
		this.urgency = urgency;
	}

	/**
	 * Returns the same list object that setIssueDealLogs received, so it may be null or empty.
	 */
	public List<IssueLogNew> getIssueDealLogs() {
		return issueDealLogs;
	}

	public void setIssueDealLogs(List<IssueLogNew> issueDealLogs) {
		this.issueDealLogs = issueDealLogs;
	}

	public Long getStateCode() {
		return stateCode;
	}

	public void setStateCode(Long stateCode) {
		this.stateCode = stateCode;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getIssueContent() {
		return issueContent;
	}

	public void setIssueContent(String issueContent) {
		this.issueContent = issueContent;
	}

	public String getSourcePerson() {
		return sourcePerson;
	}

	public void setSourcePerson(String sourcePerson) {
		this.sourcePerson = sourcePerson;
	}

	public String getSourceMobile() {
		return sourceMobile;
	}

	public void setSourceMobile(String sourceMobile) {
		this.sourceMobile = sourceMobile;
	}

	public String getSeatNo() {
		return seatNo;
	}

	public void setSeatNo(String seatNo) {
		this.seatNo = seatNo;
	}

	public PropertyDict getIssueKind() {
		return issueKind;
	}

	public void setIssueKind(PropertyDict issueKind) {
		this.issueKind = issueKind;
	}

	public Organization getTarget() {
		return target;
	}

	public void setTarget(Organization target) {
		this.target = target;
	}

	/**
	 * Date is mutable, and the same object is returned. Calling setTime on the result changes this
	 * bean's occurDate too.
	 */
	public Date getOccurDate() {
		return occurDate;
	}

	public void setOccurDate(Date occurDate) {
		this.occurDate = occurDate;
	}

	public Long getStepId() {
		return stepId;
	}

	public void setStepId(Long stepId) {
		this.stepId = stepId;
	}

	public String getIssueTypeName() {
		return issueTypeName;
	}

	public void setIssueTypeName(String issueTypeName) {
		this.issueTypeName = issueTypeName;
	}

	public Organization getSource() {
		return source;
	}

	public void setSource(Organization source) {
		this.source = source;
	}

	public Long getSupervisionState() {
		return supervisionState;
	}

	public void setSupervisionState(Long supervisionState) {
		this.supervisionState = supervisionState;
	}

	public Integer getDelayStatus() {
		return delayStatus;
	}

	public void setDelayStatus(Integer delayStatus) {
		this.delayStatus = delayStatus;
	}

	/**
	 * Never null, so callers can compare it directly. An unset bean reports 0, which reads the
	 * same as an explicit setDealDeadLineStatus(0).
	 */
	public int getDealDeadLineStatus() {
		return dealDeadLineStatus;
	}

	public void setDealDeadLineStatus(int dealDeadLineStatus) {
		this.dealDeadLineStatus = dealDeadLineStatus;
	}

	public Date getDealDeadLine() {
		return dealDeadLine;
	}

	public void setDealDeadLine(Date dealDeadLine) {
		this.dealDeadLine = dealDeadLine;
	}

	public Long getPeopleOrSystem() {
		return peopleOrSystem;
	}

	public void setPeopleOrSystem(Long peopleOrSystem) {
		this.peopleOrSystem = peopleOrSystem;
	}

	public Integer getDeadlineDays() {
		return deadlineDays;
	}

	public void setDeadlineDays(Integer deadlineDays) {
		this.deadlineDays = deadlineDays;
	}

	public List<IssueType> getIssueTypes() {
		return issueTypes;
	}

	public void setIssueTypes(List<IssueType> issueTypes) {
		this.issueTypes = issueTypes;
	}

	public Boolean getCommandCenter() {
		return commandCenter;
	}

	public void setCommandCenter(Boolean commandCenter) {
		this.commandCenter = commandCenter;
	}

	public Integer getViewStatus() {
		return viewStatus;
	}

	public void setViewStatus(Integer viewStatus) {
		this.viewStatus = viewStatus;
	}

	public Integer getActionStatus() {
		return actionStatus;
	}

	public void setActionStatus(Integer actionStatus) {
		this.actionStatus = actionStatus;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * Stores the given Date reference without copying it, so later changes to that Date show up in
	 * this bean.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Organization getOccurOrg() {
		return occurOrg;
	}

	public void setOccurOrg(Organization occurOrg) {
		this.occurOrg = occurOrg;
	}

	public PropertyDict getSourceKind() {
		return sourceKind;
	}

	public void setSourceKind(PropertyDict sourceKind) {
		this.sourceKind = sourceKind;
	}

	/**
	 * completeApplyStatus and completeApplyOrgId are independent boxed values, and either may be
	 * null while the other is set.
	 */
	public Integer getCompleteApplyStatus() {
		return completeApplyStatus;
	}

	public void setCompleteApplyStatus(Integer completeApplyStatus) {
		this.completeApplyStatus = completeApplyStatus;
	}

	public Long getCompleteApplyOrgId() {
		return completeApplyOrgId;
	}

	public void setCompleteApplyOrgId(Long completeApplyOrgId) {
		this.completeApplyOrgId = completeApplyOrgId;
	}

	public Boolean getIsEmergency() {
		return isEmergency;
	}

	/**
	 * Accepts null as well as true or false. Null is kept as a distinct third state rather than
	 * mapped to false.
	 */
	public void setIsEmergency(Boolean isEmergency) {
		this.isEmergency = isEmergency;
	}

	public Boolean getIsAnonymous() {
		return isAnonymous;
	}

	public void setIsAnonymous(Boolean isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	/**
	 * Returns a Long despite the is-prefix, so callers must compare numbers or check for null, not
	 * test it as a flag.
	 */
	public Long getIsUnite() {
		return isUnite;
	}

	public void setIsUnite(Long isUnite) {
		this.isUnite = isUnite;
	}

	public Integer getHandlingStatus() {
		return handlingStatus;
	}

	public void setHandlingStatus(Integer handlingStatus) {
		this.handlingStatus = handlingStatus;
	}

	public String getDealTime() {
		return dealTime;
	}

	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}

	public String getDealusername() {
		return dealusername;
	}

	public void setDealusername(String dealusername) {
		this.dealusername = dealusername;
	}

	public String getMyNum() {
		return myNum;
	}

	public void setMyNum(String myNum) {
		this.myNum = myNum;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSourceAddress() {
		return sourceAddress;
	}

	public void setSourceAddress(String sourceAddress) {
		this.sourceAddress = sourceAddress;
	}

	public PropertyDict getBelongType() {
		return belongType;
	}

	public void setBelongType(PropertyDict belongType) {
		this.belongType = belongType;
	}

	public IssueStep getIssueStep() {
		return issueStep;
	}

	public void setIssueStep(IssueStep issueStep) {
		this.issueStep = issueStep;
	}

	public Integer getIsFiltration() {
		return isFiltration;
	}

	public void setIsFiltration(Integer isFiltration) {
		this.isFiltration = isFiltration;
	}

	/**
	 * Returns 0 when setDealUsedTime was never called.
	 */
	public long getDealUsedTime() {
		return dealUsedTime;
	}

	public void setDealUsedTime(long dealUsedTime) {
		this.dealUsedTime = dealUsedTime;
	}

	/**
	 * Returns the same field as getQueryForApp. Both return a boxed Boolean, so either may yield
	 * null.
	 */
	public Boolean isQueryForApp() {
		return queryForApp;
	}

	public Boolean getQueryForApp() {
		return queryForApp;
	}

	public void setQueryForApp(Boolean queryForApp) {
		this.queryForApp = queryForApp;
	}

	public Long getIssueTypeDomainId() {
		return issueTypeDomainId;
	}

	public void setIssueTypeDomainId(Long issueTypeDomainId) {
		this.issueTypeDomainId = issueTypeDomainId;
	}

	public Integer getEffectiveness() {
		return effectiveness;
	}

	public void setEffectiveness(Integer effectiveness) {
		this.effectiveness = effectiveness;
	}

	public Integer getIsTop() {
		return isTop;
	}

	public void setIsTop(Integer isTop) {
		this.isTop = isTop;
	}

	public Integer getFlag() {
		return flag;
	}

	/**
	 * Any Integer, null included, is stored as is, and no range is enforced.
	 */
	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public String getFirstUsername() {
		return firstUsername;
	}

	/**
	 * Stores the string as given. Null and empty values are accepted without a check.
	 */
	public void setFirstUsername(String firstUsername) {
		this.firstUsername = firstUsername;
	}
}
