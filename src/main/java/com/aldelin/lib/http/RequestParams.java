/*
 * Collects request parameters in four separate keyed stores: single string values, single files,
 * file lists per key and string lists per key. It also holds an optional save directory and file
 * name for downloads. Typed setters put or wrap values into the matching store. Same-key setters
 * append to a per-key list made on first use, while the list setters replace the whole list for a
 * key. getAllParamStrs returns a copy, but the other getters hand out the live stores, so changes
 * made through them affect this object. Key lookups search the stores in a fixed order, and
 * setAllParams merges another instance into this one.
 */
package com.aldelin.lib.http;

import com.aldelin.lib.util.struct.FileBody;
import com.aldelin.lib.util.struct.SameKeyStringMap;
import com.aldelin.lib.util.struct.StringFileMap;
import com.aldelin.lib.util.struct.StringHashMap;
import com.aldelin.lib.util.struct.StringMultiFileMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /**
     * One key can sit in several stores at once; get and removeKey deal with that overlap
     * differently.
     */
    private com.aldelin.lib.util.struct.StringHashMap mStringParams = new com.aldelin.lib.util.struct.StringHashMap();
    private com.aldelin.lib.util.struct.StringFileMap mFileParams = new com.aldelin.lib.util.struct.StringFileMap();
    private com.aldelin.lib.util.struct.StringMultiFileMap mFileListParams = new com.aldelin.lib.util.struct.StringMultiFileMap();
    /**
     * Each key maps to a list built by setSameKeyParams; for example, calls with ("id", 1) and
     * then ("id", 2) give id mapped to ["1", "2"].
     */
    private com.aldelin.lib.util.struct.SameKeyStringMap mSameKeyParams = new com.aldelin.lib.util.struct.SameKeyStringMap();
    /**
     * Both start null and are only stored and returned by this class.
     */
    private String mSaveDir,mSaveName;// 下载文件

    public void set(String key, String value) {
        // Replaces any earlier value for the key in the string store only; the same key in the
        // file or list stores is left as it is.
        mStringParams.put(key, value);
    }

    public void set(String key, int value) {
        mStringParams.put(key, value);
    }

    public void set(String key, long value) {
        mStringParams.put(key, value);
    }

    public void set(String key, boolean value) {
        mStringParams.put(key, value);
    }

    public void set(String key, float value) {
        mStringParams.put(key, value);
    }

    public void set(String key, double value) {
        mStringParams.put(key, value);
    }

//    ************************基础类型添加同名参数******************************

    /**
     * 添加同名的String值
     *
     * @param key
     * @param value
     */
    public void setSameKeyParams(String key, String value) {
        // The list is made and registered on first use, so later calls for the key append to it;
        // for example, two calls for "tag" leave a two-element list.
        List<String> strings = mSameKeyParams.get(key);
        if (strings == null) {
            strings = new ArrayList<>();
            mSameKeyParams.put(key, strings);
        }
        strings.add(value);
    }

    public void setSameKeyParams(String key, int value) {
        // Each primitive overload converts with String.valueOf before appending, so true becomes
        // "true" and 1.5f becomes "1.5".
        setSameKeyParams(key, String.valueOf(value));
    }

    public void setSameKeyParams(String key, long value) {
        setSameKeyParams(key, String.valueOf(value));
    }

    public void setSameKeyParams(String key, boolean value) {
        setSameKeyParams(key, String.valueOf(value));
    }

    public void setSameKeyParams(String key, float value) {
        setSameKeyParams(key, String.valueOf(value));
    }

    public void setSameKeyParams(String key, double value) {
        setSameKeyParams(key, String.valueOf(value));
    }

//    ************************end-基础类型添加同名参数******************************

//    ************************文件参数******************************

    /**
     * 添加单个文件
     *
     * @param key
     * @param file
     */
    public void set(String key, File file) {
        // Wraps the File in a new FileBody, replacing any earlier single file for the key.
        mFileParams.put(key, new FileBody(file));
    }

    /**
     * 添加单个文件
     *
     * @param key
     * @param file
     */
    public void set(String key, FileBody file) {
        mFileParams.put(key, file);
    }

//    ************************同名文件参数****************************

    /**
     * 添加同名的File - 单文件
     *
     * @param key
     * @param file
     */
    public void setSameKeyFile(String key, FileBody file) {
        // Same append-or-create pattern as setSameKeyParams, except that the new list gets its
        // first element before it is put into the map.
        List<FileBody> flist = mFileListParams.get(key);
        if (flist == null) {
            flist = new ArrayList<>();
            flist.add(file);
            mFileListParams.put(key, flist);
        } else {
            flist.add(file);
        }
    }

    /**
     * 添加同名的File - 单文件
     *
     * @param key
     * @param file
     */
    public void setSameKeyFile(String key, File file) {
        List<FileBody> flist = mFileListParams.get(key);
        if (flist == null) {
            flist = new ArrayList<>();
            flist.add(new FileBody(file));
            mFileListParams.put(key, flist);
        } else {
            flist.add(new FileBody(file));
        }
    }


    /**
     * 添加同名的File - 多文件
     *
     * @param key
     * @param fileList
     */
    public void setSameKeyFile(String key, List<File> fileList) {
        // A null or empty list leaves any existing list for the key untouched. Otherwise a new
        // list replaces the existing one rather than extending it.
        if (fileList == null || fileList.size() == 0) {
            return;
        }
        List<FileBody> flist = new ArrayList<>();
        for (File item : fileList) {
            flist.add(new FileBody(item));
        }
        mFileListParams.put(key, flist);
    }

    /**
     * 添加同名的File - 多文件
     *
     * @param key
     * @param fileList
     */
    public void setSameKeyFile2(String key, List<FileBody> fileList) {
        if (fileList == null || fileList.size() == 0) {
            return;
        }
        // Stores the caller's list itself, so later changes the caller makes to it show up here,
        // and setSameKeyFile appends go into the caller's list.
        mFileListParams.put(key, fileList);
    }

//    ************************end-同名文件参数****************************

//    ************************保存下载--文件位置****************************

    /**
     * 下载文件的保存路径
     *
     * @param dir
     */
    public void setSaveDir(String dir) {
        mSaveDir = dir;
    }

    /**
     * 保存下载的文件名称
     *
     * @param fname
     */
    public void setSaveName(String fname) {
        mSaveName = fname;
    }

//    ************************end-下载保存****************************

//    ************************获取信息****************************

    /**
     * 所有的string信息Map 封装-防止和getInternalStringMap 一样的结果--除了文件的(文件,同名文件map,下载保存路径文件名)
     *
     * @return
     */
    public com.aldelin.lib.util.struct.StringHashMap getAllParamStrs() {
        com.aldelin.lib.util.struct.StringHashMap map = new com.aldelin.lib.util.struct.StringHashMap();
        // Copies only the string store; putting into the result does not change this object,
        // unlike the live map from getInternalStringMap.
        map.putAll(mStringParams);
        return map;
    }

    /**
     * 得到同key列表
     *
     * @return
     */
    public SameKeyStringMap getSameKeyParams() {
        // Returns the live store, as getFileParams and getMultiFileParams also do; edits through
        // them change this object.
        return mSameKeyParams;
    }

    /**
     * 文件参数
     *
     * @return
     */
    public StringFileMap getFileParams() {
        return mFileParams;
    }

    /**
     * 同key多文件集合
     *
     * @return
     */
    public StringMultiFileMap getMultiFileParams() {
        return mFileListParams;
    }

    /**
     * 返回下载存储的文件的路径
     *
     * @return
     */
    public String getSaveDir() {
        return mSaveDir;
    }

    /**
     * 获取返回下载的文件存储名字
     *
     * @return
     */
    public String getSaveName() {
        return mSaveName;
    }

// ************************end-获取信息****************************

//    ************************设置整个参数****************************

    /**
     * 只设置StringHashMap参数 用于上传整个基础类型的通道
     *
     * @param map
     */
    public void setAllStrParams(com.aldelin.lib.util.struct.StringHashMap map) {
        // Merges key by key, so entries in the given map overwrite existing ones with the same
        // key.
        mStringParams.putAll(map);
    }

    /**
     * 将另外一个参数设置到当前参数
     *
     * @param params
     */
    public void setAllParams(RequestParams params) {
        // A null argument is ignored. Each store is merged key by key, so on a clash within one
        // store the other params' entry wins, and a same-key list replaces this list rather than
        // extending it. File and same-key lists are copied, so later appends on either object do
        // not reach the other. Save dir and name are not copied.
        if (params != null) {
            mStringParams.putAll(params.getInternalStringMap());
            mFileParams.putAll(params.getFileParams());
            for (String key : params.getMultiFileParams().keySet()) {
                List<FileBody> flist = params.getMultiFileParams().get(key);
                mFileListParams.put(key, flist == null ? null : new ArrayList<FileBody>(flist));
            }
            for (String key : params.getSameKeyParams().keySet()) {
                List<String> strings = params.getSameKeyParams().get(key);
                mSameKeyParams.put(key, strings == null ? null : new ArrayList<String>(strings));
            }
        }
    }
//    ************************end-设置整个参数****************************


//    ************************内部获取方法****************************

    /**
     * 获取保存的String信息HashMap--内部使用--除了文件的(文件,同名文件map,下载保存路径文件名)
     *
     * @return
     */
    public com.aldelin.lib.util.struct.StringHashMap getInternalStringMap() {
        return mStringParams;
    }

    /**
     * 强制获取String字符串内容--除了文件的(文件,同名文件map,下载保存路径文件名)
     *
     * @param key
     * @return
     */
    public String getString(String key) {
        return mStringParams.get(key);
    }

    /**
     * 强制获取的文件内容--内部使用
     *
     * @param key
     * @return
     */
    public FileBody getFileBody(String key) {
        return mFileParams.get(key);
    }

    /**
     * 获取Map中的key 的File文件-- 外部使用--直接返回文件
     *
     * @param key
     * @return
     */
    public File getFile(String key) {
        // Calls getFile directly on the stored FileBody; when the key may be absent, check it
        // first with hasKey or getFileBody.
        return mFileParams.get(key).getFile();
    }

    /**
     * 获取key中所包含的所有的FileBody --用于内部使用
     *
     * @param key
     * @return
     */
    public List<FileBody> getSameKeyFileBody(String key) {
        return mFileListParams.get(key);
    }

    /**
     * 依次从各参数集合中获取key对应的对象 不存在返回null
     *
     * @param key
     * @return
     */
    public Object get(String key) {
        // Stores are checked in this order: string, file, file list, same-key list. The first
        // store holding the key wins, so a key set both as a string and as a file returns the
        // string. containsKey is tested rather than a null result, so a key stored with a null
        // value returns null from that store instead of falling through.
        if (mStringParams.containsKey(key)) {
            return mStringParams.get(key);
        } else if (mFileParams.containsKey(key)) {
            return mFileParams.get(key);
        } else if (mFileListParams.containsKey(key)) {
            return mFileListParams.get(key);
        } else if (mSameKeyParams.containsKey(key)) {
            return mSameKeyParams.get(key);
        }
        return null;
    }

//    ************************end-内部数据获取方法****************************


//    ************************判断参数****************************

    /**
     * 判断是否存在相应的key值
     *
     * @param key
     * @return
     */
    public boolean hasKey(String key) {
        // True when any of the four stores holds the key, even if its value is null.
        return mStringParams.containsKey(key) ||
                mFileParams.containsKey(key) ||
                mFileListParams.containsKey(key) ||
                mSameKeyParams.containsKey(key);
    }

    /**
     * 删除指定key对应的value
     *
     * @param key
     */
    public void removeKey(String key) {

        // Unlike get, this removes the key from every store that has it, not only the first match.
        if (mStringParams.containsKey(key))
            mStringParams.remove(key);
        if (mFileParams.containsKey(key))
            mFileParams.remove(key);
        if (mFileListParams.containsKey(key))
            mFileListParams.remove(key);
        if (mSameKeyParams.containsKey(key))
            mSameKeyParams.remove(key);
    }
//    ************************end-判断参数****************************

    @Override
    public String toString() {
        // Joins the four stores' text with commas; the save directory and name are left out.
        return mStringParams.toString() + "," + mFileParams.toString() + "," + mFileListParams.toString() + "," + mSameKeyParams.toString();
    }


}
