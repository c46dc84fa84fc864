/*
 * Maps each string key to a list of FileBody values. getKeyList and getFileBodyList copy the keys
 * and the lists in entry iteration order, and getRawFileList builds a fresh File list for each key
 * in that same order. toString prints each key with the paths of its files.
 */
package com.aldelin.lib.util.struct;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 支持一个key对应多个值的Map对象
 */
public class StringMultiFileMap extends HashMap<String, List<FileBody>> {

    public List<String> getKeyList() {
        List<String> keyList = new ArrayList<>();
        Set<Entry<String, List<FileBody>>> set = entrySet();
        for (Entry<String, List<FileBody>> entry : set) {
            keyList.add(entry.getKey());
        }
        return keyList;
    }

    public List<List<FileBody>> getFileBodyList() {
        List<List<FileBody>> list = new ArrayList<>();
        Set<Entry<String, List<FileBody>>> set = entrySet();
        for (Entry<String, List<FileBody>> entry : set) {
            list.add(entry.getValue());
        }
        return list;
    }

    public List<List<File>> getRawFileList() {
        List<List<File>> list = new ArrayList<>();
        Set<Entry<String, List<FileBody>>> set = entrySet();
        for (Entry<String, List<FileBody>> entry : set) {
            List<FileBody> fblist = entry.getValue();
            List<File> flist = new ArrayList<File>();
            // A null list, or a null FileBody inside one, throws a NullPointerException here.
            for (FileBody fb : fblist) {
                flist.add(fb.getFile());
            }
            list.add(flist);
        }
        return list;
    }

    @Override
    public String toString() {
        if (isEmpty())
            return "[]";
        StringBuilder sb = new StringBuilder();
        Set<java.util.Map.Entry<String, List<FileBody>>> set = entrySet();
        for (Entry<String, List<FileBody>> entry : set) {
            String key = entry.getKey();
            sb.append(key)
                    .append("=")
                    .append("[");
            List<FileBody> list = entry.getValue();
            for(FileBody fb : list){
                // Each path is followed by a comma, both inside the brackets and between groups.
                // Keys a (files /x and /y) and b (file /z) print as "a=[/x,/y,],b=[/z,]" after the
                // last comma is trimmed, and an empty list prints as "a=[]".
                sb.append(fb.getFile().getPath()).append(",");
            }
            sb.append("]")
                    .append(",");
        }
        String res = sb.toString();
        return res.substring(0, res.length() - 1);
    }

}
