/*
 * A string-to-string HashMap that can remember key insertion order. When the order flag is on, put
 * and remove keep mOrderKeyList in step with the map. getKeyList, getValueList, toString and print
 * then follow that list instead of hash order. The flag has to be set before entries are added,
 * because keys put earlier are not recorded. The static helpers rebuild a map from a Serializable
 * extra in an Intent or Bundle.
 */
package com.aldelin.lib.util.struct;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StringHashMap extends HashMap<String, String> {

    /**
     * Recorded key order. Each key appears at most once, and a re-put key moves to the end.
     */
    private List<String> mOrderKeyList;
    /**
     * Off by default, so put does not record keys until setIsSortByPutOrder(true) is called.
     */
    private boolean mIsSortByPutOrder;

    public StringHashMap() {
        mOrderKeyList = new ArrayList<>();
    }

    public StringHashMap(Map<? extends String, ? extends String> map) {
        mOrderKeyList = new ArrayList<>();
        putAll(map);
    }

    public List<String> getKeyList() {
        // Returns null, not an empty list, for an empty map.
        if (isEmpty()) return null;
        List<String> keyList = new ArrayList<>();
        Set<Entry<String, String>> set = entrySet();
        for (Entry<String, String> entry : set) {
            keyList.add(entry.getKey());
        }
        // Uses the recorded order only when it covers every key. For example, if "a" is put before
        // the flag is turned on and "b" after, the list holds only [b] against 2 keys, so hash
        // order is used. In the ordered case the caller receives the internal list itself, so
        // changing it changes the recorded order.
        if (mIsSortByPutOrder && mOrderKeyList.size() > 0 && mOrderKeyList.size() == keyList.size()) {
            keyList = mOrderKeyList;
        }
        return keyList;
    }

    public List<String> getValueList() {
        if (isEmpty()) return null;
        List<String> list = new ArrayList<>();
        List<String> keyList = getKeyList();
        // Both branches give the same order, since getKeyList already returns the recorded list
        // under this same condition.
        if (mIsSortByPutOrder && mOrderKeyList.size() > 0 && mOrderKeyList.size() == keyList.size()) {
            for (String key : mOrderKeyList) {
                list.add(get(key));
            }
        } else {
            for (String key : keyList) {
                list.add(get(key));
            }
        }
        return list;
    }

    /**
     * 设置是否需要按添加的顺序进行排序
     */
    public void setIsSortByPutOrder(boolean value) {
        mIsSortByPutOrder = value;
    }

    @Override
    public String put(String key, String value) {
        // Putting a, b, then a again records [b, a].
        if (mIsSortByPutOrder) saveKey(key);
        return super.put(key, value);
    }

    public String put(String key, int value) {
        // Primitive overloads store text from String.valueOf, so true becomes "true" and 1.5f
        // becomes "1.5".
        return put(key, String.valueOf(value));
    }

    public String put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public String put(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public String put(String key, float value) {
        return put(key, String.valueOf(value));
    }

    public String put(String key, double value) {
        return put(key, String.valueOf(value));
    }

    private void saveKey(String key) {
        if (mOrderKeyList.contains(key))
            mOrderKeyList.remove(key);
        mOrderKeyList.add(key);
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> map) {
        // A null or empty map returns without changing anything.
        if (map == null || map.isEmpty()) return;
        Set<? extends Entry<? extends String, ? extends String>> set = map.entrySet();
        for (Entry<? extends String, ? extends String> entry : set) {
            // Records keys whether or not the flag is set, so keys copied in by the map
            // constructor are ordered as the source map iterates them.
            saveKey(entry.getKey());
        }
        super.putAll(map);
    }

    @Override
    public String remove(Object key) {
        // The key is cast to String, so a non-String key throws ClassCastException when the flag
        // is on.
        if (mIsSortByPutOrder) removeKey((String) key);
        return super.remove(key);
    }


    private void removeKey(String key) {
        if (mOrderKeyList.contains(key))
            mOrderKeyList.remove(key);
    }

    @Override
    public boolean remove(Object key, Object value) {
        boolean removed = super.remove(key, value);
        // Drops the recorded key only if the super call actually removed the entry, that is, if
        // the value matched.
        if (removed && mIsSortByPutOrder) removeKey((String) key);
        return removed;
    }

    @Override
    public String toString() {
        if (isEmpty())
            return "[]";
        StringBuilder sb = new StringBuilder();

        // Unlike getKeyList, there is no size check here, so keys missing from the recorded list
        // are left out of the output.
        if (mIsSortByPutOrder && !mOrderKeyList.isEmpty()) {
            for (String key : mOrderKeyList) {
                sb.append(key).append("=").append(get(key)).append("&");
            }
            String res = sb.toString();
            // Trims the trailing "&", so keys a and b print as "a=1&b=2".
            return res.substring(0, res.length() - 1);
        } else {
            Set<java.util.Map.Entry<String, String>> set = entrySet();
            for (Entry<String, String> entry : set) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            String res = sb.toString();
            return res.substring(0, res.length() - 1);
        }
    }

    /**
     * 打印键值对信息
     *
     * @param tag 日志tag
     */
    public void print(String tag) {
        // With the flag on, logs only the recorded keys, at error level, one line per key.
        if (mIsSortByPutOrder) {
            for (String key : mOrderKeyList) {
                Log.e(tag, key + "=" + get(key));
            }
        } else {
            List<String> keyList = getKeyList();
            // getKeyList() returns null for an empty map
            if (keyList == null) return;
            for (String key : keyList) {
                Log.e(tag, key + "=" + get(key));
            }
        }
    }

    /**
     * 提取key对应的map
     *
     * @param key 键
     * @return map对象
     */
    public static StringHashMap getFromIntent(Intent intent, String key) {
        // A null intent yields null. Null extras reach getFromBundle, where the null bundle lands
        // in the catch block and also yields null.
        return intent != null ? getFromBundle(intent.getExtras(), key) : null;
    }

    /**
     * 提取key对应的map
     *
     * @param bundle 数据包
     * @param key    键
     * @return map对象
     */
    @SuppressWarnings("unchecked")
    public static StringHashMap getFromBundle(Bundle bundle, String key) {
        try {
            Map<String, String> map = (Map<String, String>) bundle.getSerializable(key);
            // Copies the entries into a new StringHashMap whose order flag starts off.
            return map != null ? new StringHashMap(map) : null;
        } catch (Exception e) {
            // Any failure, such as a value that is not a Map, is printed and turned into a null
            // result.
            e.printStackTrace();
            return null;
        }
    }
}
