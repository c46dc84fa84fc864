/*
 * Records the confirmation of a petition case's service: who gave the feedback, a free-text
 * evaluation, and two dictionary-backed choices for the signed handling opinion and the service
 * attitude. It adds these four plain properties to what BaseDomain supplies, with no checks.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.PropertyDict;

/**
 * 信访件服务态度确认表实体
 */
public class PetConfirmation extends BaseDomain {

    private String feedbackPerson;//反馈人姓名
    private String petitonEvaluate;//信访件评价
    /**
     * Both opinions are PropertyDict entries rather than free text, so each holds a dictionary
     * selection.
     */
    private PropertyDict managementOpinion;//签署办理意见
    private PropertyDict serviceAttitudeOpinion;//服务态度

    public String getFeedbackPerson() {
        return feedbackPerson;
    }

    public void setFeedbackPerson(String feedbackPerson) {
        this.feedbackPerson = feedbackPerson;
    }

    public String getPetitonEvaluate() {
        return petitonEvaluate;
    }

    public void setPetitonEvaluate(String petitonEvaluate) {
        this.petitonEvaluate = petitonEvaluate;
    }

    public PropertyDict getManagementOpinion() {
        return managementOpinion;
    }

    public void setManagementOpinion(PropertyDict managementOpinion) {
        this.managementOpinion = managementOpinion;
    }

    public PropertyDict getServiceAttitudeOpinion() {
        return serviceAttitudeOpinion;
    }

    public void setServiceAttitudeOpinion(PropertyDict serviceAttitudeOpinion) {
        this.serviceAttitudeOpinion = serviceAttitudeOpinion;
    }
}
