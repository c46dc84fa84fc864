/*
 * Maps each string key to a list of strings. getKeyList and getValueList copy the keys and the
 * values into new lists in the map's entry iteration order, so their indices line up while the map
 * is unchanged. toString joins the groups in a query-like format.
 */
package com.aldelin.lib.util.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SameKeyStringMap extends HashMap<String, List<String>> {

    public List<String> getKeyList() {
        List<String> keyList = new ArrayList<String>();
        Set<java.util.Map.Entry<String, List<String>>> set = entrySet();
        for (Entry<String, List<String>> entry : set) {
            keyList.add(entry.getKey());
        }
        return keyList;
    }

    public List<List<String>> getValueList() {
        List<List<String>> list = new ArrayList<List<String>>();
        Set<java.util.Map.Entry<String, List<String>>> set = entrySet();
        for (Entry<String, List<String>> entry : set) {
            list.add(entry.getValue());
        }
        return list;
    }

    @Override
    public String toString() {
        // An empty map prints as "[]" rather than an empty string.
        if (isEmpty())
            return "[]";
        StringBuilder sb = new StringBuilder();
        Set<java.util.Map.Entry<String, List<String>>> set = entrySet();
        for (Entry<String, List<String>> entry : set) {
            String key = entry.getKey();
            sb.append(key)
                    .append("=")
                    .append("[");
            List<String> list = entry.getValue();
            for(String s : list){
                // Each value is followed by a comma, so key a with values x and y prints as
                // "a=[x,y,]". A null list throws here.
                sb.append(s).append(",");
            }
            sb.append("]")
                    .append("&");
        }
        String res = sb.toString();
        // Trims only the last "&" that separates groups.
        return res.substring(0, res.length() - 1);
    }
}
