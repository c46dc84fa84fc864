/*
 * Carries one row of issue statistics for an organization and a period, with the year and month
 * kept as strings and an optional type id. The measures come in two groups: Double fields from
 * issueadd through supervise, and Long counts from num through timeout. Every field is a plain
 * mutable property with no validation, defaults or derived values. The class only stores what a
 * caller sets, and toString exposes just the month.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.Organization;

public class IssueStatistic {


    private static final long serialVersionUID = 1L;
    private String id;
    /**
     * Held by reference: setOrganization stores the object it is given, so later changes to that
     * object show through here.
     */
    private Organization organization;
    private String year;
    private String month;
    private String typeId;
    /**
     * All measures are boxed, so an unset one is null. Unboxing a getter result into a double or
     * long then throws NullPointerException, so callers check for null first.
     */
    private Double issueadd;
    private Double assisthandle;
    private Double assistclose;
    private Double monthlegacy;
    private Double selfAdd;
    private Double lowerReport;
    private Double superiorAssign;
    private Double functionReport;
    private Double completed;
    private Double score;
    private Double supervise;
    private Long num;
    private Long processing;
    private Long pending;
    private Long concluded;
    private Long timeout;
    private String domainName;
    private String showLink;

    /**
     * Leaves every field null.
     */
    public IssueStatistic() {

    }

    /**
     * Sets only the month; the organization, year and all measures stay null until set.
     */
    public IssueStatistic(String month) {
        this.month = month;
    }

    /**
     * Returns only the month, so anything that renders these objects through toString shows the
     * month alone. With no month set it returns null.
     */
    public String toString() {
        return this.month;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public Double getIssueadd() {
        return issueadd;
    }

    public void setIssueadd(Double issueadd) {
        this.issueadd = issueadd;
    }

    public Double getAssisthandle() {
        return assisthandle;
    }

    public void setAssisthandle(Double assisthandle) {
        this.assisthandle = assisthandle;
    }

    public Double getAssistclose() {
        return assistclose;
    }

    public void setAssistclose(Double assistclose) {
        this.assistclose = assistclose;
    }

    public Double getMonthlegacy() {
        return monthlegacy;
    }

    public void setMonthlegacy(Double monthlegacy) {
        this.monthlegacy = monthlegacy;
    }

    public Double getCompleted() {
        return completed;
    }

    public void setCompleted(Double completed) {
        this.completed = completed;
    }

    public Double getSupervise() {
        return supervise;
    }

    public void setSupervise(Double supervise) {
        this.supervise = supervise;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public Long getNum() {
        return num;
    }

    public void setNum(Long num) {
        this.num = num;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public Double getSelfAdd() {
        return selfAdd;
    }

    public void setSelfAdd(Double selfAdd) {
        this.selfAdd = selfAdd;
    }

    public Double getLowerReport() {
        return lowerReport;
    }

    public void setLowerReport(Double lowerReport) {
        this.lowerReport = lowerReport;
    }

    public Double getSuperiorAssign() {
        return superiorAssign;
    }

    public void setSuperiorAssign(Double superiorAssign) {
        this.superiorAssign = superiorAssign;
    }

    public Double getFunctionReport() {
        return functionReport;
    }

    public void setFunctionReport(Double functionReport) {
        this.functionReport = functionReport;
    }

    public String getShowLink() {
        return showLink;
    }

    public void setShowLink(String showLink) {
        this.showLink = showLink;
    }

    public Long getProcessing() {
        return processing;
    }

    public void setProcessing(Long processing) {
        this.processing = processing;
    }

    public Long getPending() {
        return pending;
    }

    public void setPending(Long pending) {
        this.pending = pending;
    }

    public Long getConcluded() {
        return concluded;
    }

    public void setConcluded(Long concluded) {
        this.concluded = concluded;
    }

    public Long getTimeout() {
        return timeout;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

}
