/*
 * Maps a string field key to a FileBody. The three accessors each walk entrySet once, giving keys,
 * FileBody values, or the File unwrapped from each value. Because they share one iteration order,
 * the same index refers to the same entry while the map is unchanged.
 */
package com.aldelin.lib.util.struct;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class StringFileMap extends HashMap<String, FileBody> {

    public List<String> getKeyList() {
        List<String> keyList = new ArrayList<String>();
        Set<java.util.Map.Entry<String, FileBody>> set = entrySet();
        for (Entry<String, FileBody> entry : set) {
            keyList.add(entry.getKey());
        }
        return keyList;
    }

    public List<FileBody> getFileBodyList() {
        List<FileBody> list = new ArrayList<FileBody>();
        Set<java.util.Map.Entry<String, FileBody>> set = entrySet();
        for (Entry<String, FileBody> entry : set) {
            list.add(entry.getValue());
        }
        return list;
    }

    public List<File> getRawFileList() {
        List<File> list = new ArrayList<File>();
        Set<Entry<String, FileBody>> set = entrySet();
        for (Entry<String, FileBody> entry : set) {
            // A null FileBody value throws a NullPointerException here.
            list.add(entry.getValue().getFile());
        }
        return list;
    }

    @Override
    public String toString() {
        if (isEmpty())
            return "[]";
        StringBuilder sb = new StringBuilder();
        Set<java.util.Map.Entry<String, FileBody>> set = entrySet();
        for (Entry<String, FileBody> entry : set) {
            // Each entry prints as "[key=path],". For keys a and b this gives "[a=/p/x],[b=/p/y]"
            // once the trailing comma is trimmed.
            sb.append("[")
                    .append(entry.getKey())
                    .append("=")
                    .append(entry.getValue().getFile().getPath())
                    .append("]")
                    .append(",");
        }
        String res = sb.toString();
        return res.substring(0, res.length() - 1);
    }
}
