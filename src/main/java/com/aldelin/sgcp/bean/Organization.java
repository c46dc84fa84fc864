/*
 * Describes one organization node: name, parent links, counters and codes, dictionary-typed
 * category and level, pinyin spellings, contact, building link, centre coordinates and a
 * review-permission flag. Its identity is the id inherited from BaseDomain, which both
 * constructors and the overridden getId and setId use directly. All other members are plain stored
 * fields with accessors and no validation or cross-checking.
 */
package com.aldelin.sgcp.bean;

/**
 * 网格组织机构
 */
public class Organization extends BaseDomain {

    private String orgName;
    /**
     * The primitive ints here (maxCode, subCount, subCountFun, seq, centerx, centery) default to
     * 0, so an unset value cannot be told apart from a real zero.
     */
    private int maxCode;
    private int subCount;
    private int subCountFun;
    /**
     * parentId and parentFunOrgId are separate Strings; nothing here sets one from the other.
     */
    private String parentId;
    private String departmentNo;
    private int seq;
    private String orgInternalCode;
    private String parentFunOrgId;
    /**
     * orgType and orgLevel are PropertyDictSimple objects that carry their own id and display
     * name, and they start null.
     */
    private PropertyDictSimple orgType;// 单位分类
    private String simplePinyin;
    private String remark;
    private String buildingId;
    private String initial;// 字母首拼音
    private PropertyDictSimple orgLevel;// 单位行政等级
    private String fullPinyin;// 全拼
    private String contactWay;
    private int centerx;
    private int centery;

    /**
     * 此用户是否对此组织拥有审核权限
     */
    private Boolean hasJudgeAuthorize;


    /**
     * Leaves every field at its Java default: null references and 0 ints.
     */
    public Organization() {
    }

    /**
     * Sets only the inherited id, so new Organization("42") has id "42", a null orgName and seq 0.
     */
    public Organization(String Id) {
        this.id = Id;
    }

    /**
     * Reads and writes the inherited id field directly, so getId returns whatever the constructor
     * or setId last stored.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getParentFunOrgId() {
        return parentFunOrgId;
    }

    public void setParentFunOrgId(String parentFunOrgId) {
        this.parentFunOrgId = parentFunOrgId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public PropertyDictSimple getOrgType() {
        return orgType;
    }

    public void setOrgType(PropertyDictSimple orgType) {
        this.orgType = orgType;
    }

    public PropertyDictSimple getOrgLevel() {
        return orgLevel;
    }

    public void setOrgLevel(PropertyDictSimple orgLevel) {
        this.orgLevel = orgLevel;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getMaxCode() {
        return maxCode;
    }

    public void setMaxCode(int maxCode) {
        this.maxCode = maxCode;
    }

    public int getSubCountFun() {
        return subCountFun;
    }

    public void setSubCountFun(int subCountFun) {
        this.subCountFun = subCountFun;
    }

    public String getDepartmentNo() {
        return departmentNo;
    }

    public void setDepartmentNo(String departmentNo) {
        this.departmentNo = departmentNo;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getContactWay() {
        return contactWay;
    }

    public void setContactWay(String contactWay) {
        this.contactWay = contactWay;
    }

    public String getOrgInternalCode() {
        return orgInternalCode;
    }

    public void setOrgInternalCode(String orgInternalCode) {
        this.orgInternalCode = orgInternalCode;
    }

    public String getSimplePinyin() {
        return simplePinyin;
    }

    public void setSimplePinyin(String simplePinyin) {
        this.simplePinyin = simplePinyin;
    }

    public String getFullPinyin() {
        return fullPinyin;
    }

    public void setFullPinyin(String fullPinyin) {
        this.fullPinyin = fullPinyin;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public int getCenterx() {
        return centerx;
    }

    public void setCenterx(int centerx) {
        this.centerx = centerx;
    }

    public int getCentery() {
        return centery;
    }

    public void setCentery(int centery) {
        this.centery = centery;
    }

    /**
     * Boxed Boolean, so null means it was never filled in; check for null before unboxing.
     */
    public Boolean getHasJudgeAuthorize() {
        return hasJudgeAuthorize;
    }

    public void setHasJudgeAuthorize(Boolean hasJudgeAuthorize) {
        this.hasJudgeAuthorize = hasJudgeAuthorize;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

}
