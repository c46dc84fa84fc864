package com.aldelin.sgcp.android.activity.issue.bean;

import java.io.Serializable;

/**
 * A unit (org) offered by the host-unit and transfer-unit pickers: its name and its org id.
 */
public class UnitBean implements Serializable {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
