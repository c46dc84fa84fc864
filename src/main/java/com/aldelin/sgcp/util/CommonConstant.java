/*
 * Gathers app-wide constants: the SDK level, on-device storage paths, database and table names,
 * preference and intent keys, and attachment limits. Every path is built once, at class
 * initialization, from ROOT_STORAGE_PATH. That root uses the external storage directory unless its
 * state is MEDIA_REMOVED, and falls back to "/udisk" otherwise. It ends with a slash, so each sub
 * path is appended directly. Because these are static finals, a change in storage state after
 * start-up does not move them.
 */
package com.aldelin.sgcp.util;

import android.os.Build;
import android.os.Environment;

/**
 * 公用常量
 */
public class CommonConstant {
    /**
     * android系统版本号，即sdk版本
     */
    public static final int VERSION = Build.VERSION.SDK_INT;

    /**
     * 存储根目录
     */
    public static final String ROOT_STORAGE_PATH = (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)
            ? Environment.getExternalStorageDirectory() : "/udisk") + "/tq_storage/";
    /**
     * 缓存目录
     */
    public static final String IMAGE_CACHE_PATH = ROOT_STORAGE_PATH + "cache/image/";
    /**
     * Like IMAGE_CACHE_PATH, this ends with a slash, so a file name can be appended as is.
     */
    public static final String FILE_CACHE_PATH = ROOT_STORAGE_PATH + "cache/file/";
    public static final String RECORDING_CACHE_PATH = ROOT_STORAGE_PATH + "cache/recording/";

    /**
     * 保存图片
     */
    public static final String IMAGE_PATH = ROOT_STORAGE_PATH + "attachments/images/";
    /**
     * 日志文件的保存目录
     */
    public static final String LOGS_PATH = ROOT_STORAGE_PATH + "logs/";
    /**
     * 保存录音
     */
    public static final String RECORDING_PATH = ROOT_STORAGE_PATH + "attachments/recordings/";

    /**
     * 地图文件保存位置
     */
    public static final String GAODEMAP_SAVEPATH = ROOT_STORAGE_PATH + "map/";

    public static final String ORG_DATA_TABLE_NAME = "orgDatabase";
    public static final String DICTIONARY_DATA_TABLE_NAME = "dictionaryDatabase";//数据字典的表名

    // Database & table name
    public static final String ALDELIN_DATABASE_NAME = "aldelinDB";
    public static final String ISSUE_DRAFT_TABLE_NAME = "IssueDraft";
    // Database version
    public static final int ALDELIN_DATABASE_VERSION = 1;
    //位置保存时的SP名称
    public static final String SP_NAME_LOCATION = "locationData";

    public static final String ATTACHMENT_IMAGE_RESULT_TAG = "return_image_path";
    public static final String KEY_LONGITUDE = "longitude";
    /**
     * CommonUtils.writeLocation2Sp uses this key and its two neighbours as its preference entry
     * names.
     */
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_ADDRESS = "address";

    public static final int MAX_ATTACHMENT_COUNT = 10;
    public static final int MAX_UPLOAD_SIZE = 8;
    public static final int MAXIMUM_BITMAP_SIZE = 5;

    /**
     * view image
     */
    public static final String VIEW_IMAGE_ACTIVITY_SUFFIX = "(slImg)";
    public static final String VIEW_IMAGE_ACTIVITY_DATA = "view_image_data";
    public static final String VIEW_IMAGE_ACTIVITY_URL = "view_image_url";
    public static final String ALDELIN = "aldelin";
    public static final String RESULT_OK = "true";
    /**
     * CommonUtils.removeLastComma trims this separator from the end of joined strings.
     */
    public static final String SEPARATOR = ",";
}
