package com.aldelin.sgcp.bean;

/**
 * One album (a folder holding images) in the image picker: its name, the image shown on its
 * tile and how many images it holds.
 */
public class ImageBean {
    private String topImagePath;
    private String folderName;
    private int imageCounts;

    public String getTopImagePath() {
        return topImagePath;
    }

    public void setTopImagePath(String topImagePath) {
        this.topImagePath = topImagePath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public void setImageCounts(int imageCounts) {
        this.imageCounts = imageCounts;
    }
}
