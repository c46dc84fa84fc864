package com.aldelin.sgcp.android.activity.issue.bean;

import java.io.Serializable;

/**
 * The handling operations the server permits on an issue step, one flag each: 办理 (dealRadio),
 * 协办 (xbDealRadio), 回退 (backToRadio), 上报 (reportRadio), 上报乡镇 (reportXZRadio), 办结
 * (zjhfRadio), 交办 (jbRadio), 延期申请 (yqsqRadio), 批示 (psRadio), 转办 (zbRadio).
 */
public class IssueBtnPermission implements Serializable {
    private boolean dealRadio;
    private boolean xbDealRadio;
    private boolean backToRadio;
    private boolean reportRadio;
    private boolean reportXZRadio;
    private boolean zjhfRadio;
    private boolean jbRadio;
    private boolean yqsqRadio;
    private boolean psRadio;
    private boolean zbRadio;

    public boolean isDealRadio() {
        return dealRadio;
    }

    public boolean isXbDealRadio() {
        return xbDealRadio;
    }

    public boolean isBackToRadio() {
        return backToRadio;
    }

    public boolean isReportRadio() {
        return reportRadio;
    }

    public boolean isReportXZRadio() {
        return reportXZRadio;
    }

    public boolean isZjhfRadio() {
        return zjhfRadio;
    }

    public boolean isJbRadio() {
        return jbRadio;
    }

    public boolean isYqsqRadio() {
        return yqsqRadio;
    }

    public boolean isPsRadio() {
        return psRadio;
    }

    public boolean isZbRadio() {
        return zbRadio;
    }
}
