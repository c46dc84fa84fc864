package com.aldelin.sgcp.bean.moodlog;

import com.aldelin.sgcp.bean.AttachFile;

/**
 * An attachment or recording of a mood log (PeopleLog's file lists): a file with its name and address.
 */
public class PeopleLogAttachFiles extends AttachFile {
	private static final long serialVersionUID = 1L;
}
