/*
 * Carries one work item: its organization, owner, dates, title, editor, body text, attachment
 * list, flags for overdue, pin state and success, and a progress image id and URL. Every member is
 * a plain field with a getter and setter, and nothing is derived. Related values such as the
 * organization object and orgId, orgName and orgInternalCode stay in step only if whoever fills
 * them keeps them so. The attachment list starts empty, so getWorkFiles returns an empty list
 * before any setter call.
 */
package com.aldelin.sgcp.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JobContent extends BaseDomain {

    /**
     * Fixed at 1L, so serialized instances still read back after compatible changes such as added
     * fields; an incompatible change, such as retyping a field, still fails on read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 所属组织
     */
    private Organization organization;

    /**
     * 组织内部编码
     */
    private String orgInternalCode;

    /**
     * 所属员工
     */
    private String userId;

    /**
     * 逾期日期
     */
    private Date overdueDate;

    /**
     * 编辑日期
     */
    private Date editorDate;

    /**
     * 是否有附件
     */
    private Boolean isAttachment;

    /**
     * 工作题目
     */
    private String jobContentTitle;

    /**
     * 编辑者
     */
    private String workEditor;

    /**
     * 正文
     */
    private String jobContentMatter;

    private List<JobContentAttachFiles> workFiles = new ArrayList<JobContentAttachFiles>();

    /**
     * 是否超期
     */
    private String isoverdate;

    /**
     * 组织名称
     */
    private String orgName;

    /**
     * 置顶
     */
    private Integer TopState;

    /**
     * 置顶时间
     */
    private Date topDate;

    /**
     * A separate String id; nothing here ties it to any identifier inherited from BaseDomain.
     */
    private String jobContentId;

    /**
     * 所属组织id
     */
    private String orgId;

    /**
     * 模块类型
     */
    private String moduleType;

    /**
     * 工作进度图片URL地址
     */
    private String imageUrl;

    /**
     * 内容描述
     */
    private String description;
    /**
     * 是否成功
     */
    private boolean isSuccess;
    /**
     * 工作进度图片ID
     */
    private String imageId;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public String getOrgInternalCode() {
        return orgInternalCode;
    }

    public void setOrgInternalCode(String orgInternalCode) {
        this.orgInternalCode = orgInternalCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getOverdueDate() {
        return overdueDate;
    }

    public void setOverdueDate(Date overdueDate) {
        this.overdueDate = overdueDate;
    }

    public Date getEditorDate() {
        return editorDate;
    }

    public void setEditorDate(Date editorDate) {
        this.editorDate = editorDate;
    }

    /**
     * Boxed Boolean, so it is null when never set, and unboxing it into a boolean would then throw
     * NullPointerException.
     */
    public Boolean getIsAttachment() {
        return isAttachment;
    }

    public void setIsAttachment(Boolean isAttachment) {
        this.isAttachment = isAttachment;
    }

    public String getJobContentTitle() {
        return jobContentTitle;
    }

    public void setJobContentTitle(String jobContentTitle) {
        this.jobContentTitle = jobContentTitle;
    }

    public String getWorkEditor() {
        return workEditor;
    }

    public void setWorkEditor(String workEditor) {
        this.workEditor = workEditor;
    }

    public String getJobContentMatter() {
        return jobContentMatter;
    }

    public void setJobContentMatter(String jobContentMatter) {
        this.jobContentMatter = jobContentMatter;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this object's
     * attachments.
     */
    public List<JobContentAttachFiles> getWorkFiles() {
        return workFiles;
    }

    /**
     * Replaces the list reference; passing null makes later getWorkFiles calls return null instead
     * of the initial empty list.
     */
    public void setWorkFiles(List<JobContentAttachFiles> workFiles) {
        this.workFiles = workFiles;
    }

    /**
     * The overdue flag is a String, not a Boolean, and no allowed values are enforced here.
     */
    public String getIsoverdate() {
        return isoverdate;
    }

    public void setIsoverdate(String isoverdate) {
        this.isoverdate = isoverdate;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * The field is named TopState with a capital letter, but the accessors expose the bean
     * property topState; the Integer may be null.
     */
    public Integer getTopState() {
        return TopState;
    }

    /**
     * The parameter topState differs in case from the field TopState, so the bare assignment
     * reaches the field without this.
     */
    public void setTopState(Integer topState) {
        TopState = topState;
    }

    public Date getTopDate() {
        return topDate;
    }

    public void setTopDate(Date topDate) {
        this.topDate = topDate;
    }

    public String getJobContentId() {
        return jobContentId;
    }

    public void setJobContentId(String jobContentId) {
        this.jobContentId = jobContentId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The boolean field isSuccess is exposed as the bean property success through isSuccess() and
     * setSuccess, so getter-based mapping sees the name success.
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

}
