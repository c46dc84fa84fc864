package com.aldelin.sgcp.bean;

import java.io.File;
import java.io.Serializable;

/**
 * One attachment, either from the server or picked on the device. Server entries carry id,
 * fileName and fileActualUrl (the server path handed to /attach/getAttachUrl.json); files of the
 * my-event records name themselves with name and physicsFullFileName instead. Local entries have
 * a filePath and no fileActualUrl, which is how the views tell files still to upload apart.
 */
public class AttachFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String fileName;
    private String fileActualUrl;
    private String name;
    private String physicsFullFileName;
    /**
     * Local copy of the file; never sent by the server.
     */
    private String filePath;

    /**
     * Describes a local file: its path and its name. The id and the server URL stay as they were.
     */
    public void setAttachFileByFile(File file) {
        if (file != null) {
            this.filePath = file.getPath();
            this.fileName = file.getName();
        }
    }

    /**
     * The local file, or null when the entry has no local path yet.
     */
    public File convertToFile() {
        return filePath == null ? null : new File(filePath);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileActualUrl() {
        return fileActualUrl;
    }

    public void setFileActualUrl(String fileActualUrl) {
        this.fileActualUrl = fileActualUrl;
    }

    public String getName() {
        return name;
    }

    public String getPhysicsFullFileName() {
        return physicsFullFileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
