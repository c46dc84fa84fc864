package com.aldelin.sgcp.bean.platformmsg;

import java.io.Serializable;

/** A file attached to a platform message: its name and the server path it is fetched from. */
public class PlatformMessagesAttachFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private String fileActualUrl;

    public String getFileName() {
        return fileName;
    }

    public String getFileActualUrl() {
        return fileActualUrl;
    }
}
