package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.AttachFile;

/**
 * 事件附件。
 */
public class IssueAttachFile extends AttachFile {
}
