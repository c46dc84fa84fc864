/*
 * Holds a single PetConfirmation in the property issueConfirmation, with a plain getter and setter
 * and no other logic.
 */
package com.aldelin.sgcp.bean;

import com.aldelin.sgcp.bean.issue.PetConfirmation;

public class IssueConfirmation {
    private PetConfirmation issueConfirmation;

    public PetConfirmation getIssueConfirmation() {
        return issueConfirmation;
    }

    public void setIssueConfirmation(PetConfirmation issueConfirmation) {
        this.issueConfirmation = issueConfirmation;
    }
}
