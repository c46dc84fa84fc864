/*
 * Holds three independent boolean flags that start false and change only through their setters.
 * Implementing Serializable lets an instance be serialized as a whole.
 */
package com.aldelin.sgcp.android.activity.issue.bean;

import java.io.Serializable;

public class PendingIssueBtn implements Serializable {
    /**
     * The explicit false matches the Java default. Nothing keeps the three flags mutually
     * exclusive, so several can be true at once.
     */
    private boolean jashRadio = false;
    private boolean doBackRadio = false;
    private boolean unitBackRadio = false;

    public boolean isJashRadio() {
        return jashRadio;
    }

    public void setJashRadio(boolean jashRadio) {
        this.jashRadio = jashRadio;
    }

    public boolean isDoBackRadio() {
        return doBackRadio;
    }

    public void setDoBackRadio(boolean doBackRadio) {
        this.doBackRadio = doBackRadio;
    }

    public boolean isUnitBackRadio() {
        return unitBackRadio;
    }

    public void setUnitBackRadio(boolean unitBackRadio) {
        this.unitBackRadio = unitBackRadio;
    }
}
