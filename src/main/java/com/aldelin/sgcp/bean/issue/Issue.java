/*
 * Extends the issue record with handling data: log entries, involved persons and places, an
 * evaluation, a step, and public numeric deadline and state codes. The only method with logic,
 * getDealDeadLineStatus, maps the deadline code to a label kept in dealDeadLineStatusStr. The
 * nested IssueEvaluate is a plain holder with public fields.
 */
package com.aldelin.sgcp.bean.issue;

import java.util.List;

public class Issue extends IssueBase {

    private static final long serialVersionUID = 1L;
    private List<IssueLogNew> issueDealLogs;
    // 处理期限状态
    public int dealDeadLineStatus;
    // 处理状态
    public int stateCode;
    // 处理期限状态string
    public String dealDeadLineStatusStr;
    /**
     * 当事人
     */
    private List<IssueRelateObject> involvedPersons;
    /**
     * 场所
     */
    private List<IssueRelateObject> involvedPlaces;

    private String involvedPersonnel;

    /**
     * Writes the label for codes 1 to 6, 9 and 10 into dealDeadLineStatusStr and returns an empty
     * string in every case, so the label must be read from that field after the call. Codes 4 and
     * 10 give the same label. Any other code, for example 0 or 7, matches no branch and leaves the
     * field at its previous value, which is null if it was never set.
     */
    public String getDealDeadLineStatus() {
        if (dealDeadLineStatus == 1) {
            this.dealDeadLineStatusStr = "待办理";
        } else if (dealDeadLineStatus == 2) {
            this.dealDeadLineStatusStr = "待签收";
        } else if (dealDeadLineStatus == 3) {
            this.dealDeadLineStatusStr = "逾期";
        } else if (dealDeadLineStatus == 4) {
            this.dealDeadLineStatusStr = "办理中";
        } else if (dealDeadLineStatus == 5) {
            this.dealDeadLineStatusStr = "临期";
        } else if (dealDeadLineStatus == 6) {
            this.dealDeadLineStatusStr = "已办结";
        } else if (dealDeadLineStatus == 9) {
            this.dealDeadLineStatusStr = "协办";
        } else if (dealDeadLineStatus == 10) {
            this.dealDeadLineStatusStr = "办理中";
        }
        return "";
    }

    public List<IssueLogNew> getIssueDealLogs() {
        return issueDealLogs;
    }

    public void setIssueDealLogs(List<IssueLogNew> issueDealLogs) {
        this.issueDealLogs = issueDealLogs;
    }

    /**
     * It has no access modifier, so it is package-private, and classes in the issue package can
     * read and write it without the accessors.
     */
    IssueEvaluate issueEvaluate;
    private IssueStep issueStep;

    /**
     * A static nested holder with public fields and no methods.
     */
    public static class IssueEvaluate {
        public long evaluateType;
        public String evaluateContent;
        public String evaluateTime;
    }

    public IssueEvaluate getIssueEvaluate() {
        return issueEvaluate;
    }

    public void setIssueEvaluate(IssueEvaluate issueEvaluate) {
        this.issueEvaluate = issueEvaluate;
    }

    /**
     * Always returns 1L, the constant above, and hides the same-named static method in IssueBase.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public List<IssueRelateObject> getInvolvedPersons() {
        return involvedPersons;
    }

    public void setInvolvedPersons(List<IssueRelateObject> involvedPersons) {
        this.involvedPersons = involvedPersons;
    }

    public List<IssueRelateObject> getInvolvedPlaces() {
        return involvedPlaces;
    }

    public void setInvolvedPlaces(List<IssueRelateObject> involvedPlaces) {
        this.involvedPlaces = involvedPlaces;
    }

    public String getInvolvedPersonnel() {
        return involvedPersonnel;
    }

    public void setInvolvedPersonnel(String involvedPersonnel) {
        this.involvedPersonnel = involvedPersonnel;
    }

    public IssueStep getIssueStep() {
        return issueStep;
    }

    public void setIssueStep(IssueStep issueStep) {
        this.issueStep = issueStep;
    }
}
