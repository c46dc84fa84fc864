/*
 * Downloads a file over HTTP into local storage on a background thread, resuming from a byte
 * offset kept in SharedPreferences under the saved file name. On an error the offset is saved and
 * a new task for the same URL and path is started, up to MAX_REPEAT_TIMES retries counted in a
 * static counter shared by all tasks; after that a failure tip is posted. The dialog, progress bar
 * and percentage text are static, so a retry task keeps updating the dialog that showDialog
 * opened. On success the stored offset returns to 0 and downloadFinished gets the file path.
 */
package com.aldelin.sgcp.util.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Integer, String> {

    /**
     * With the check below, the first attempt plus three retries make four attempts: the counter
     * goes 1, 2 and 3 with a retry each time, and 4 gives up.
     */
    private static final int MAX_REPEAT_TIMES = 3;//最大重试次数
    private static final int TIME_OUT = 5000;
    private static final String ACCEPT_HEADER =
            "application/vnd.android.package-archive";
    /**
     * Static, so a retry task sees the count left by the one that failed; reInitDialogAndTimes
     * sets it back to 0.
     */
    private static int currentTimes = 0;//当前重试次数

    /**
     * Assigned by showDialog's posted runnable and null until it runs, hence the null checks
     * wherever they are used.
     */
    private static ProgressBar mProgressBar;
    private static TextView mDataIndicator;

    private String savedFileName;
    private String urlPath;
    private String customSavedFilePath;

    private static BaseDialog.Builder mDialog;

    public DownloadTask(String urlPath, String savedFileName) {
        this.urlPath = urlPath;
        this.savedFileName = savedFileName;
    }

    @Override
    protected String doInBackground(Void... params) {
        //1.得到已下载的文件大小
        int hasDownloadedSize = getDownloadedSizeFromSp(savedFileName);
        // Counts this attempt before any network work, so the check in the catch block sees it.
        currentTimes++;

        //2.得到下载文件的保存路径与文件必要信息
        String saveFilePath;
        if (customSavedFilePath == null) {
            // By default the file sits at ROOT_STORAGE_PATH followed by the saved file name.
            saveFilePath = CommonConstant.ROOT_STORAGE_PATH + savedFileName;
        } else {
            saveFilePath = customSavedFilePath;
        }

        File file = new File(saveFilePath);
        if (!file.exists()) {
            // A stored offset for a file that no longer exists would seek past the start of an
            // empty file, so the download restarts at 0.
            hasDownloadedSize = 0;
            try {
                FileUtils.creatNewFileInSdcard(saveFilePath);
            } catch (IOException e) {
                Debug.Log(e);
            }
        }

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        RandomAccessFile targetFile = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIME_OUT);//设置连接超时为5秒
            conn.setReadTimeout(TIME_OUT);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept", ACCEPT_HEADER);
            // Asks only for the bytes not yet on disk; for example, an offset of 4096 sends
            // "bytes=4096-".
            conn.setRequestProperty("Range", "bytes=" + hasDownloadedSize + "-");

            // 获取下载文件的大小。没有获取到即抛异常，终止下载
            int totalSize = conn.getContentLength();

            if (totalSize == -1) {
                Debug.Log("无法获取文件大小");
                throw new Exception("无法获取文件大小");
            }

            // 服务器忽略Range并返回完整文件时，从头写入
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                hasDownloadedSize = 0;
            }

            if (mProgressBar != null) {
                // Example: a 10000-byte file with 4096 bytes on disk gets a 206 response of 5904
                // bytes, giving a max of 10000.
                mProgressBar.setMax(totalSize + hasDownloadedSize);
            }

            inputStream = conn.getInputStream();
            targetFile = new RandomAccessFile(saveFilePath, "rw");
            byte[] buffer = new byte[1024];
            int hasRead;

            while ((hasRead = inputStream.read(buffer)) != -1) {
                // Seeking to the running offset on each pass puts resumed bytes after the ones
                // kept from earlier attempts; "rw" mode does not truncate the file.
                targetFile.seek(hasDownloadedSize);
                targetFile.write(buffer, 0, hasRead);
                hasDownloadedSize += hasRead;

                //刷新进度显示
                publishProgress(hasDownloadedSize);
            }

            inputStream.close();
            targetFile.close();

            return saveFilePath;
        } catch (MalformedURLException e) {
            Debug.Log(e);
        } catch (Exception e) {
            //保存当前已下载的文件大小
            saveDownloadedSizeToSp(savedFileName, hasDownloadedSize);

            //出错时，立即进入新一轮重试，最多进行MAX_REPEAT_TIMES次
            if (currentTimes <= MAX_REPEAT_TIMES) {
                Debug.Log("连接超时:" + currentTimes + "次");
                // A fresh task is needed because an AsyncTask instance can only be executed once;
                // the custom path is carried over.
                new DownloadTask(urlPath, savedFileName)
                        .setSavedPath(customSavedFilePath).execute(params);
            } else {
                // The dialog and tip are posted through UnSerialVariable.HANDLER, not handled on
                // this worker thread.
                UnSerialVariable.HANDLER.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        Utils.showTip("下载失败，请检查网络连接", false);
                    }
                });
            }

            Debug.Log(e);
        } finally {
            // Closes whatever is still open and disconnects on every path, success included.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Debug.Log(e);
            }
            try {
                if (targetFile != null) {
                    targetFile.close();
                }
            } catch (IOException e) {
                Debug.Log(e);
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // null tells onPostExecute that this attempt did not complete.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mProgressBar != null && mDataIndicator != null) {
            mProgressBar.setProgress(values[0]);
            // Example: 2500 bytes against a max of 10000 gives 25%.
            int percent = (int) (values[0] * 1.0 / mProgressBar.getMax() * 100);
            // Progress and the max both count every byte on disk, including earlier attempts.
            if (percent > 100) {
                percent = 100;
            }
            String dataIndicator = percent + "%";
            mDataIndicator.setText(dataIndicator);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The counter only exceeds the limit after the final failure, so the dialog is dismissed
        // and the count reset; a failed attempt that started a retry does nothing here.
        if (currentTimes > MAX_REPEAT_TIMES) {
            reInitDialogAndTimes();
        }

        if (result != null) {
            //下载完成，重置相关数据
            reInitDialogAndTimes();
            // The offset goes back to 0 so a later download under the same name starts fresh.
            saveDownloadedSizeToSp(savedFileName, 0);
            downloadFinished(result);
        }
    }

    /**
     * 获取已下载的文件大小
     */
    private int getDownloadedSizeFromSp(String fileName) {
        SharedPreferences sharedPreferences =
                GlobalApplication.getInstance().getSharedPreferences("sgcp_sp_name",
                        Context.MODE_PRIVATE);
        // Keyed by file name, with 0 when nothing was saved.
        return sharedPreferences.getInt(fileName, 0);

    }

    /**
     * 保存已下载的文件大小
     */
    private void saveDownloadedSizeToSp(String fileName, int hasDownloadedSize) {
        SharedPreferences.Editor editor =
                GlobalApplication.getInstance().getSharedPreferences("sgcp_sp_name",
                        Context.MODE_PRIVATE).edit();
        editor.putInt(fileName, hasDownloadedSize);
        // commit() writes synchronously, so the retry task started right after reads the new
        // offset.
        editor.commit();
        Debug.Log("已保存: " + hasDownloadedSize);
    }

    /**
     * null keeps the default path; returns this for chaining.
     */
    public DownloadTask setSavedPath(String customSavedFilePath) {
        this.customSavedFilePath = customSavedFilePath;
        return this;
    }

    /**
     * The dialog is built and shown through the handler and cannot be cancelled; its views reach
     * the static fields only when the runnable runs.
     */
    public DownloadTask showDialog(final Context context) {
        UnSerialVariable.HANDLER.post(new Runnable() {

            @Override
            public void run() {
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_layout,
                        new FrameLayout(context), false);
                mDialog = new BaseDialog.Builder(context)
                        .setTitle("软件正在更新...")
                        .setDialogContentView(view);
                mProgressBar = (ProgressBar) view
                        .findViewById(R.id.download_progress);
                mDataIndicator = (TextView) view.findViewById(R.id.download_data);
                mDialog.setCancelable(false);
                mDialog.show();
            }
        });
        return this;
    }

    /**
     * Called from onPostExecute on success; here it only logs, and a subclass can override it to
     * use the file.
     */
    public void downloadFinished(String savedFilePath) {
        Debug.Log("下载成功，文件存储在" + savedFilePath);
    }

    /**
     * Dismisses the dialog only if it is showing, then resets the retry count shared by all tasks.
     */
    private void reInitDialogAndTimes() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        currentTimes = 0;
    }
}
