package com.aldelin.lib.util.struct;

import java.io.File;

/**
 * A file to send as one multipart part; RequestParams and the file maps hold these.
 */
public class FileBody {

    private final File mFile;

    public FileBody(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    @Override
    public String toString() {
        return mFile == null ? "null" : mFile.getPath();
    }
}
