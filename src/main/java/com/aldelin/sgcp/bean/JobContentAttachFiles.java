package com.aldelin.sgcp.bean;

/**
 * An attachment of a work notice (JobContent.workFiles): a file with its name and address.
 */
public class JobContentAttachFiles extends AttachFile {
	private static final long serialVersionUID = 1L;
}
