/*
 * Groups the extra details kept for one of the user's issues: its kind, a numeric key, clue
 * information, the attachment list with flags for image, video and voice attachments, the
 * organization where it occurred, and whether it may be put on hold. It is a plain Serializable
 * holder. Its accessors store and return values as given, without copies or checks.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.PropertyDict;

import java.io.Serializable;
import java.util.List;

/**
 * 我的求助字段
 */
public class MyIssueBean implements Serializable {

    private PropertyDict issueKind;

    /**
     * Boxed, so it is null until set, unlike the primitive flags below.
     */
    private Long issueKeyId;

    private GriderClueInformations griderClueInformations;// 线索信息

    /**
     * The three media flags are primitives that default to false. Nothing here ties them to the
     * contents of files, so whoever fills the bean keeps them in step.
     */
    private boolean hasImgAttach;
    private boolean hasVideoAttach;
    private boolean hasVoiceAttach;

    private List<AttachFile> files;// 附件列表

    private Organization occurOrg; // 发生地机构

    private boolean booPending;// 是否可以挂起

    public Long getIssueKeyId() {
        return issueKeyId;
    }

    public void setIssueKeyId(Long issueKeyId) {
        this.issueKeyId = issueKeyId;
    }

    public PropertyDict getIssueKind() {
        return issueKind;
    }

    public void setIssueKind(PropertyDict issueKind) {
        this.issueKind = issueKind;
    }

    public GriderClueInformations getGriderClueInformations() {
        return griderClueInformations;
    }

    public void setGriderClueInformations(GriderClueInformations griderClueInformations) {
        this.griderClueInformations = griderClueInformations;
    }

    public boolean isHasImgAttach() {
        return hasImgAttach;
    }

    public void setHasImgAttach(boolean hasImgAttach) {
        this.hasImgAttach = hasImgAttach;
    }

    public boolean isHasVideoAttach() {
        return hasVideoAttach;
    }

    public void setHasVideoAttach(boolean hasVideoAttach) {
        this.hasVideoAttach = hasVideoAttach;
    }

    public boolean isHasVoiceAttach() {
        return hasVoiceAttach;
    }

    public void setHasVoiceAttach(boolean hasVoiceAttach) {
        this.hasVoiceAttach = hasVoiceAttach;
    }

    public List<AttachFile> getFiles() {
        return files;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are seen through getFiles.
     */
    public void setFiles(List<AttachFile> files) {
        this.files = files;
    }

    public Organization getOccurOrg() {
        return occurOrg;
    }

    public void setOccurOrg(Organization occurOrg) {
        this.occurOrg = occurOrg;
    }

    public boolean isBooPending() {
        return booPending;
    }

    public void setBooPending(boolean booPending) {
        this.booPending = booPending;
    }
}
