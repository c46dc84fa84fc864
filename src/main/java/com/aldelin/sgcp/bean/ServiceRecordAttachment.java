package com.aldelin.sgcp.bean;

/**
 * A file attached to a service record: the server's attachment fields (id, fileName,
 * fileActualUrl) of AttachFile.
 */
public class ServiceRecordAttachment extends AttachFile {
	private static final long serialVersionUID = 1L;
}
