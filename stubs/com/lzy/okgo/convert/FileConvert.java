// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.convert;

import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Saves the response body to destFileDir/destFileName and returns the file. Without a directory
 * the external storage's "download" folder is used; without a name, the last segment of the URL.
 * While writing, the callback's downloadProgress is called on the main thread.
 */
public class FileConvert implements Converter<File> {
    private final String mDestFileDir;
    private final String mDestFileName;
    private Callback<File> mCallback;

    public FileConvert(String destFileDir, String destFileName) {
        mDestFileDir = destFileDir;
        mDestFileName = destFileName;
    }

    public void setCallback(Callback<File> callback) {
        mCallback = callback;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        String dir = mDestFileDir != null && !mDestFileDir.isEmpty() ? mDestFileDir
                : new File(Environment.getExternalStorageDirectory(), "download").getPath();
        String name = mDestFileName;
        if (name == null || name.isEmpty()) {
            List<String> segments = response.request().url().pathSegments();
            name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
            if (name.isEmpty()) {
                name = "download_" + System.currentTimeMillis();
            }
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File file = new File(folder, name);
        long total = body.contentLength();
        long start = System.currentTimeMillis();
        long current = 0;
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 100) {
                    lastReport = now;
                    report(Progress.of(current, total, start));
                }
            }
        }
        report(Progress.of(current, total < 0 ? current : total, start));
        return file;
    }

    private void report(final Progress progress) {
        final Callback<File> callback = mCallback;
        if (callback != null) {
            OkGo.getInstance().getDelivery().post(() -> callback.downloadProgress(progress));
        }
    }
}
