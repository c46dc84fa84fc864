/*
 * Picks one root directory for the app's cached files and builds a set of subdirectory paths from
 * it, stored in volatile static fields that other code reads after init has run. The root is
 * either a fixed folder under shared external storage or one of the context's cache folders, and
 * internal storage is the fallback. Each derived path is the root, then a folder name, then a
 * separator, so a file name can be appended directly.
 */
package com.aldelin.lib.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class TQPathUtils {
    public static volatile String CACHE_PATH_GRADE;
    public static volatile String CACHE_PATH_TQCACHE;
    public static volatile String CACHE_PATH_IMAGE;
    public static volatile String CACHE_PATH_RECORDING;
    public static volatile String CACHE_PATH_FILE;
    public static volatile String CACHE_PATH_APP;
    /**
     * This field keeps its value between init calls. The empty check below only fills it when it
     * is empty, so a later init with isSDCardFirst false keeps the root that an earlier call
     * chose.
     */
    public static volatile String ExternalFilesDirROOT;
    public static volatile String CACHE_PATH_LOG;
    public static volatile String CACHE_PATH_BAIDU_MAP;

    public static void init(Context context, boolean isSDCardFirst) {
        if (isSDCardFirst) {
            ExternalFilesDirROOT = getExternalStorageDir(context);
        }
        // This is reached when isSDCardFirst is false on a first call. getExternalStorageDir
        // itself falls back to the internal cache dir, so it returns a non-empty path.
        if (TextUtils.isEmpty(ExternalFilesDirROOT)) {
            ExternalFilesDirROOT = getExternalCacheDir(context);
        }
        // With a root of /data/x/cache/ this gives /data/x/cache/image/. The root already ends
        // with a separator, so none is added between them.
        CACHE_PATH_IMAGE = ExternalFilesDirROOT + "image" + File.separator;
        CACHE_PATH_RECORDING = ExternalFilesDirROOT + "recording" + File.separator;
        CACHE_PATH_FILE = ExternalFilesDirROOT + "file" + File.separator;
        CACHE_PATH_TQCACHE = ExternalFilesDirROOT + "tqCache" + File.separator;
        CACHE_PATH_GRADE = ExternalFilesDirROOT + "grade" + File.separator;
        CACHE_PATH_APP = ExternalFilesDirROOT + "app" + File.separator;
        CACHE_PATH_LOG = ExternalFilesDirROOT + "log" + File.separator;
        // This is resolved apart from the root. Its external form and the internal fallback both
        // end with a separator.
        CACHE_PATH_BAIDU_MAP = getBaiduOffLineMapFileDir(context);

        // The mkdirs results are ignored, so a folder that cannot be created still leaves its path
        // field set. The tqCache, grade, app and log folders are not created here; they exist only
        // as path strings.
        File file = new File(ExternalFilesDirROOT);
        if (!file.exists()) {
            file.mkdirs();
        }
        File fileImage = new File(CACHE_PATH_IMAGE);
        if (!fileImage.exists()) {
            fileImage.mkdirs();
        }
        File fileRecording = new File(CACHE_PATH_RECORDING);
        if (!fileRecording.exists()) {
            fileRecording.mkdirs();
        }
        File fileFile = new File(CACHE_PATH_FILE);
        if (!fileFile.exists()) {
            fileFile.mkdirs();
        }
    }

    /**
     * The order of preference is Context.getExternalCacheDir, which is null when shared storage is
     * unavailable, then a path built from the package name under Android/data, then the internal
     * cache dir. The built path is kept only if it exists or can be created.
     */
    private static final String getExternalCacheDir(Context context) {
        StringBuilder videoCacheBuilder = new StringBuilder();
        File file = context.getExternalCacheDir();
        if (null != file) {
            videoCacheBuilder.append(file.getAbsolutePath()).append(File.separator);
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                videoCacheBuilder.append(Environment.getExternalStorageDirectory().getPath())
                        .append("/Android/data/").append(context.getPackageName())
                        .append(File.separator).append("cache").append(File.separator);
            }
            boolean canUseExternalFilesDir = false;
            if (videoCacheBuilder.length() > 0) {
                File tempFile = new File(videoCacheBuilder.toString());
                if (tempFile.exists() || tempFile.mkdirs()) {
                    canUseExternalFilesDir = true;
                }
            }
            if (!canUseExternalFilesDir) {
                videoCacheBuilder = new StringBuilder();
                File tempFile = context.getCacheDir();
                videoCacheBuilder.append(tempFile.getAbsoluteFile()).append(File.separator);
            }
        }
        return videoCacheBuilder.toString();
    }

    /**
     * This uses the same probe as the fallback branch above, but with a fixed package folder
     * instead of the context's package name. An unmounted state leaves the builder empty, which
     * sends it to the internal cache dir.
     */
    private static final String getExternalStorageDir(Context context) {
        StringBuilder videoCacheBuilder = new StringBuilder();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            videoCacheBuilder.append(Environment.getExternalStorageDirectory().getPath())
                    .append("/Android/data/com.aldelin.cmm").append(File.separator)
                    .append("cache").append(File.separator);
        }
        boolean canUseExternalFilesDir = false;
        if (videoCacheBuilder.length() > 0) {
            File tempFile = new File(videoCacheBuilder.toString());
            if (tempFile.exists() || tempFile.mkdirs()) {
                canUseExternalFilesDir = true;
            }
        }
        if (!canUseExternalFilesDir) {
            videoCacheBuilder = new StringBuilder();
            File tempFile = context.getCacheDir();
            videoCacheBuilder.append(tempFile.getAbsoluteFile()).append(File.separator);
        }
        return videoCacheBuilder.toString();
    }

    /**
     * Resolves a files folder rather than a cache folder: the external files folder under the same
     * fixed package path, or Context.getFilesDir when storage is unmounted or the folder cannot be
     * made.
     */
    public static final String getBaiduOffLineMapFileDir(Context context) {
        StringBuilder videoCacheBuilder = new StringBuilder();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            videoCacheBuilder.append(Environment.getExternalStorageDirectory().getPath())
                    .append("/Android/data/com.aldelin.cmm").append(File.separator)
                    .append("files").append(File.separator);
        }
        boolean canUseExternalFilesDir = false;
        if (videoCacheBuilder.length() > 0) {
            File tempFile = new File(videoCacheBuilder.toString());
            if (tempFile.exists() || tempFile.mkdirs()) {
                canUseExternalFilesDir = true;
            }
        }
        if (!canUseExternalFilesDir) {
            videoCacheBuilder = new StringBuilder();
            File tempFile = context.getFilesDir();
            videoCacheBuilder.append(tempFile.getAbsoluteFile()).append(File.separator);
        }
        return videoCacheBuilder.toString();
    }

}
