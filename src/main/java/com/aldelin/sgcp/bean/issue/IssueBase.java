/*
 * Holds the data of one issue as plain fields with paired accessors: the organizations involved at
 * each stage (occurrence, creation, previous and current handler), classification dictionaries,
 * source and contact details, dates and times as strings, counts, flags, a type list, attachments
 * and the current step. No method computes or validates anything. Every getter returns the stored
 * reference and every setter overwrites it, so callers keep related fields consistent themselves.
 * It extends BaseDomain and is extended by Issue.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.PropertyDict;

import java.util.List;

/**
 * 基类 综治事件
 */
public class IssueBase extends BaseDomain {
    /**
     * 流水号
     */
    private String serialNumber;
    /**
     * 主题
     */
    private String subject;
    /**
     * 案件发生单位
     */
    private Organization occurOrg;
    /**
     * Each Organization reference (occurOrg, createOrg, lastOrg) has a separate internal-code
     * String beside it. Setting one never updates the other, so a caller that changes the
     * organization must also set its code.
     */
    private String occurOrgInternalCode;
    /**
     * 案件创建单位
     */
    private Organization createOrg;
    private String createOrgInternalCode;
    /**
     * 上一个执行单位
     */
    private Organization lastOrg;
    private String lastOrgInternalCode;
    /**
     * 上一个用户
     */
    private String lastUsername;
    /**
     * 当前执行单位
     */
    private Organization currentOrg;
    /**
     * 当前执行单位中文
     */
    private String currentOrgDisplayName;
    /**
     * 事件类别
     */
    private PropertyDict issueKind;
    /**
     * 重要事件
     */
    private boolean important = false;
    /**
     * 重大场所
     */
    private String importantPlace = "0";
    /**
     * 来源类别
     */
    private PropertyDict sourceKind;
    /**
     * 联系电话
     */
    private String sourceMobile;

    /**
     * 来源人
     */
    private String sourcePerson;

    /**
     * 发生日期
     */
    protected String occurDate;

    /**
     * 涉事人数
     */
    private int relatePeopleCount = 0;

    /**
     * 紧急情况
     */
    private long urgent = 0;

    /**
     * 事件地点
     */
    private String occurLocation;
    /**
     * 主要人物
     */
    private String mainCharacters;
    /**
     * 主要内容
     */
    private String issueContent;
    /**
     * 备注
     */
    private String remark;
    /**
     * 处理状态
     */
    private int status;
    /**
     * 纠纷类型
     */
    private List<IssueTypeBase> issueTypes;
    /**
     * endDate, like occurDate, hours and minute, is held as a String, so no format or range is
     * enforced here.
     */
    private String endDate;
    /**
     * 涉事数量
     */
    private int relateAmount;
    /**
     * 是否紧急纠纷
     */
    private boolean isEmergency = false;
    /**
     * 是否历史纠纷
     */
    private boolean historic = false;
    /**
     * 展示样式
     */
    private int displayStyle;
    /**
     * 督办状态
     */
    private Long supervisionState;

    /**
     * 紧急程度
     */
    private int urgency = 0;

    /**
     * Boxed Long, so null stands for an unset state and must be checked before unboxing; the other
     * numeric fields here are primitives that default to 0.
     */
    public Long getSupervisionState() {
        return supervisionState;
    }

    public void setSupervisionState(Long supervisionState) {
        this.supervisionState = supervisionState;
    }

    public String getIssueStepId() {
        return issueStepId;
    }

    public void setIssueStepId(String issueStepId) {
        this.issueStepId = issueStepId;
    }

    /**
     * This is only an id string; currentStep holds an IssueStep object, and nothing here keeps the
     * two in agreement.
     */
    private String issueStepId;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Organization getOccurOrg() {
        return occurOrg;
    }

    public void setOccurOrg(Organization occurOrg) {
        this.occurOrg = occurOrg;
    }

    public String getOccurOrgInternalCode() {
        return occurOrgInternalCode;
    }

    public void setOccurOrgInternalCode(String occurOrgInternalCode) {
        this.occurOrgInternalCode = occurOrgInternalCode;
    }

    public Organization getCreateOrg() {
        return createOrg;
    }

    public void setCreateOrg(Organization createOrg) {
        this.createOrg = createOrg;
    }

    public String getCreateOrgInternalCode() {
        return createOrgInternalCode;
    }

    public void setCreateOrgInternalCode(String createOrgInternalCode) {
        this.createOrgInternalCode = createOrgInternalCode;
    }

    public Organization getLastOrg() {
        return lastOrg;
    }

    public void setLastOrg(Organization lastOrg) {
        this.lastOrg = lastOrg;
    }

    public String getLastOrgInternalCode() {
        return lastOrgInternalCode;
    }

    public void setLastOrgInternalCode(String lastOrgInternalCode) {
        this.lastOrgInternalCode = lastOrgInternalCode;
    }

    public String getLastUsername() {
        return lastUsername;
    }

    public void setLastUsername(String lastUsername) {
        this.lastUsername = lastUsername;
    }

    public Organization getCurrentOrg() {
        return currentOrg;
    }

    public void setCurrentOrg(Organization currentOrg) {
        this.currentOrg = currentOrg;
    }

    public String getCurrentOrgDisplayName() {
        return currentOrgDisplayName;
    }

    public void setCurrentOrgDisplayName(String currentOrgDisplayName) {
        this.currentOrgDisplayName = currentOrgDisplayName;
    }

    public PropertyDict getIssueKind() {
        return issueKind;
    }

    public void setIssueKind(PropertyDict issueKind) {
        this.issueKind = issueKind;
    }

    /**
     * Defaults to false, so an issue built without this setter reads as not important.
     */
    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public String getSourcePerson() {
        return sourcePerson;
    }

    public void setSourcePerson(String sourcePerson) {
        this.sourcePerson = sourcePerson;
    }

    public PropertyDict getSourceKind() {
        return sourceKind;
    }

    public void setSourceKind(PropertyDict sourceKind) {
        this.sourceKind = sourceKind;
    }

    public String getSourceMobile() {
        return sourceMobile;
    }

    public void setSourceMobile(String sourceMobile) {
        this.sourceMobile = sourceMobile;
    }

    /**
     * occurDate is protected, so subclasses such as Issue can read it directly.
     */
    public String getOccurDate() {
        return occurDate;
    }

    public void setOccurDate(String occurDate) {
        this.occurDate = occurDate;
    }

    public int getRelatePeopleCount() {
        return relatePeopleCount;
    }

    public void setRelatePeopleCount(int relatePeopleCount) {
        this.relatePeopleCount = relatePeopleCount;
    }

    public int getRelateAmount() {
        return relateAmount;
    }

    public void setRelateAmount(int relateAmount) {
        this.relateAmount = relateAmount;
    }

    public String getOccurLocation() {
        return occurLocation;
    }

    public void setOccurLocation(String occurLocation) {
        this.occurLocation = occurLocation;
    }

    public String getMainCharacters() {
        return mainCharacters;
    }

    public void setMainCharacters(String mainCharacters) {
        this.mainCharacters = mainCharacters;
    }

    public String getIssueContent() {
        return issueContent;
    }

    public void setIssueContent(String issueContent) {
        this.issueContent = issueContent;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * urgent (long) and urgency (int) are independent fields, both defaulting to 0; setting one
     * leaves the other untouched.
     */
    public long getUrgent() {
        return urgent;
    }

    public void setUrgent(long urgent) {
        this.urgent = urgent;
    }

    /**
     * Returns the stored list itself, which is null until setIssueTypes is called, because the
     * field has no initializer.
     */
    public List<IssueTypeBase> getIssueTypes() {
        return issueTypes;
    }

    public void setIssueTypes(List<IssueTypeBase> issueTypes) {
        this.issueTypes = issueTypes;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * The field isEmergency is exposed as the bean property emergency through isEmergency() and
     * setEmergency.
     */
    public boolean isEmergency() {
        return isEmergency;
    }

    public void setEmergency(boolean isEmergency) {
        this.isEmergency = isEmergency;
    }

    public boolean isHistoric() {
        return historic;
    }

    public void setHistoric(boolean historic) {
        this.historic = historic;
    }

    /**
     * Issue declares its own serialVersionUID, and serialization checks each class's own value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Always returns 1L; Issue declares a static method of the same name that hides this one.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * 附件文件
     */
    private String[] attachFiles;
    /**
     * currentStep is independent of issueStepId and of the issueStep field in Issue; no code ties
     * them together.
     */
    private IssueStep currentStep;
    private List<AttachFile> issueAttachFiles;
    private String hours;
    private String minute;

    /**
     * The property is named attachFileURLs while the field is attachFiles; it holds plain strings,
     * separate from the AttachFile objects in issueAttachFiles.
     */
    public String[] getAttachFileURLs() {
        return attachFiles;
    }

    /**
     * Stores the caller's array itself, so later edits to that array show through here.
     */
    public void setAttachFileURLs(String[] attachFileURLs) {
        this.attachFiles = attachFileURLs;
    }

    public IssueStep getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(IssueStep currentStep) {
        this.currentStep = currentStep;
    }

    public List<AttachFile> getIssueAttachFiles() {
        return issueAttachFiles;
    }

    public void setIssueAttachFiles(List<AttachFile> issueAttachFiles) {
        this.issueAttachFiles = issueAttachFiles;
    }

    /**
     * hours and minute are separate Strings, so a time such as 9:05 is stored as two values, for
     * example "9" and "05", with no range check.
     */
    public String getHours() {

        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    /**
     * Starts as the string "0" rather than null, so it stays non-null until a caller sets null.
     */
    public String getImportantPlace() {
        return importantPlace;
    }

    public void setImportantPlace(String importantPlace) {
        this.importantPlace = importantPlace;
    }

    /**
     * issueId is a separate String from any id that BaseDomain provides; nothing here relates
     * them.
     */
    private String issueId;

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public int getUrgency() {
        return urgency;
    }

    public void setUrgency(int urgency) {
        this.urgency = urgency;
    }

}
