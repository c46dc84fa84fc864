/*
 * Compresses a list of image files on a background thread while a progress dialog names the file
 * in progress, then hands the resulting paths to the subclass through onComplete. Each input path
 * yields exactly one output path, in the same order. The output is a new temporary file in the
 * image cache folder when compression succeeds, otherwise the original path. An optional KB
 * threshold skips small files, and the quality setting chooses PNG or JPEG output.
 */
package com.aldelin.sgcp.util.picture_browse;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩，该操作属于异步操作,压缩图片执行完毕可以执行相应操作
 */
public abstract class ImageCompress extends AsyncTask<Void, String, List<String>> {
    ProgressDialog mDialog;
    /**
     * Threshold in KB. Zero, which the two-argument constructor leaves as the default, or any
     * negative value means every file is compressed.
     */
    int mMaxSize;
    /**图片压缩质量标识 */
    String mQuality = QUALITY_MEDIUM;
    Context mContext;
    List<String> mOrigPaths;
    /**
     * 高质量的压缩
     */
    public final static String QUALITY_HIGH = "high";
    /**
     * 中等质量的压缩
     */
    public final static String QUALITY_MEDIUM = "medium";

    /**
     * 压缩所有图片，不判断文件大小
     * 
     * @param c Activity Context.
     * @param paths 原始路径，存储的是原始路径
     */
    public ImageCompress(Context c, List<String> paths) {
        mContext = c;
        mOrigPaths = paths;
    }

    /**
     * 只有当图片大于某个值(KB)的时候才进行压缩
     */
    public ImageCompress(Context c, List<String> paths, int maxSize) {
        this(c, paths);
        mMaxSize = maxSize;
    }

    /**
     * 设置图片的压缩质量
     * 
     * @param quailty 压缩质量
     * @return 当前对象
     */
    public ImageCompress setQuality(String quailty) {
        // Returns this so the call can be chained before execute; doInBackground reads the value
        // for each file.
        this.mQuality = quailty;
        return this;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created here on the UI thread before doInBackground starts, and dismissed
        // in onPostExecute.
        mDialog = new ProgressDialog(mContext);
        mDialog.setMessage("\u6b63\u5728\u538b\u7f29\u56fe\u7247");
        mDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {// 更新进度显示
        // Shows the opening message followed by the file name passed to publishProgress.
        mDialog.setMessage("\u6b63\u5728\u538b\u7f29\u56fe\u7247" + values[0]);
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        List<String> percessedPaths = new ArrayList<String>();
        if (mOrigPaths != null)
            for (String s : mOrigPaths) {
                String imgFilpath = compressedAndSaveBitmap(s);
                // A null result means compression failed, so the original path is kept and the
                // output list always has the same length as the input.
                if (imgFilpath != null)
                    percessedPaths.add(imgFilpath);
                else
                    percessedPaths.add(s);// 压缩失败的时候返回原文件
            }
        return percessedPaths;
    }

    @Override
    protected void onPostExecute(List<String> result) {
        // onComplete runs on the UI thread once the dialog has closed.
        mDialog.dismiss();
        onComplete(result);
    }

    /**
     * 任务完成后回调
     * 
     * @param result 返回执行任务的结果集
     */
    protected abstract void onComplete(List<String> result);


    /**
     * 压缩图片，并保存到指定目录
     * 
     * @param path 图片路径
     * @return 返回压缩后图片路径
     */
    public String compressedAndSaveBitmap(String path) {
        // Worked case: with mMaxSize 200, a 350 KB file is compressed and a 150 KB file returns
        // its own path. A missing file measures -1 KB, so it reaches compression only when
        // mMaxSize is zero or less.
        if (mMaxSize <= 0 || getFileSizeInKB(path) > mMaxSize) {// 判断文件大小
            // Called on the worker thread; the file name is delivered to onProgressUpdate on the
            // UI thread.
            publishProgress(getFileName(path));
            Bitmap bmp = FileUtils.getResizeBitmap(path);
            FileOutputStream fopt;
            boolean result = false;
            File tmpFile = null;
            try {
                // createTempFile inserts a unique part between the C_IMG prefix and the suffix, so
                // earlier output is not overwritten.
                tmpFile = File.createTempFile("C_IMG", mQuality.equals(QUALITY_HIGH) ? ".png" : ".jpg",
                        FileUtils.makeDirs(CommonConstant.IMAGE_CACHE_PATH));
                fopt = new FileOutputStream(tmpFile);
                try {
                    // Quality 80 affects JPEG only; PNG is lossless and ignores the value.
                    result = bmp.compress(mQuality.equals(QUALITY_HIGH) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80,
                            fopt);// 调节图片质量
                } finally {
                    // The inner finally closes the stream even when compress throws.
                    fopt.close();
                }
            } catch (Exception e) {
                // Any failure lands here and leaves result false, including a null bitmap from
                // getResizeBitmap, which makes compress throw.
                Debug.Log(e);
            }
            // A failed write can leave an empty or partial temp file, so it is deleted and null is
            // returned, which makes the caller fall back to the original path.
            if (!result && tmpFile != null) {
                tmpFile.delete();
                tmpFile = null;
            }
            return tmpFile == null ? null : tmpFile.getAbsolutePath();
        } else {// 返回原文件路径
            return path;
        }
    }

    /**
     * 获得文件的KB大小
     * 
     * @param path 文件路径
     * @return 返回的单位是: KB
     */
    private int getFileSizeInKB(String path) {
        File file = new File(path);
        int res = -1;
        if (file != null && file.exists()) {
            // Integer division truncates: 1,500 bytes gives 1 KB, and anything under 1,024 bytes
            // gives 0.
            res = (int)(file.length() / 1024);
        }
        return res;
    }

    private String getFileName(String path) {
        File f = new File(path);
        return f.getName();
    }
}
