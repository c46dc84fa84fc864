package com.aldelin.sgcp.util.imagescan;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.aldelin.sgcp.bean.ImageBean;
import com.aldelin.sgcp.util.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the JPEG and PNG images on the device and groups them by the name of the folder that
 * holds them. The media store is asked first; when it knows no images, external storage is
 * walked instead. Runs on a worker thread (it reads the disk).
 */
public class ImageScanner {
    /** Deepest folder level below the storage root that the walk visits. */
    private static final int MAX_WALK_DEPTH = 6;

    private final Context mContext;
    /** Folder name to the image paths in it, newest first as the media store gives them. */
    public Map<String, List<String>> mGroupMap = new LinkedHashMap<String, List<String>>();
    /** The albums built by subGroupOfImage, in the order of mGroupMap. */
    public List<ImageBean> list = new ArrayList<ImageBean>();

    public ImageScanner(Context context) {
        mContext = context;
    }

    /**
     * Scans again and returns mGroupMap, empty when no image was found.
     */
    public Map<String, List<String>> getImages() {
        mGroupMap.clear();
        queryMediaStore();
        if (mGroupMap.isEmpty()) {
            File root = Environment.getExternalStorageDirectory();
            if (root != null && root.canRead()) {
                walk(root, 0);
            }
        }
        return mGroupMap;
    }

    private void queryMediaStore() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[] {"image/jpeg", "image/png"},
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    add(path);
                }
            }
        } catch (RuntimeException e) {
            // No media store (or no permission for it): the walk below takes over.
            Debug.Log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void walk(File dir, int depth) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                if (depth < MAX_WALK_DEPTH) {
                    walk(file, depth + 1);
                }
            } else if (isImageName(file.getName()) && file.length() > 0) {
                add(file.getPath());
            }
        }
    }

    private static boolean isImageName(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    private void add(String path) {
        File parent = new File(path).getParentFile();
        String folderName = parent == null ? "/" : parent.getName();
        List<String> paths = mGroupMap.get(folderName);
        if (paths == null) {
            paths = new ArrayList<String>();
            mGroupMap.put(folderName, paths);
        }
        paths.add(path);
    }

    /**
     * One album per folder: its name, its first image as the cover and its image count. Returns
     * null when there are no images.
     */
    public List<ImageBean> subGroupOfImage(Map<String, List<String>> groupMap) {
        list = new ArrayList<ImageBean>();
        if (groupMap == null || groupMap.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : groupMap.entrySet()) {
            List<String> paths = entry.getValue();
            ImageBean bean = new ImageBean();
            bean.setFolderName(entry.getKey());
            bean.setImageCounts(paths.size());
            bean.setTopImagePath(paths.get(0));
            list.add(bean);
        }
        return list;
    }
}
