// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A POST request. The body is the JSON given to upJson, else a multipart/form-data body (when
 * isMultipart(true) or files were added; its upload progress goes to the callback), else a
 * form-urlencoded body of the params.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private String mJson;
    private boolean mIsMultipart;
    private final Map<String, List<File>> mFiles = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        mJson = json;
        return this;
    }

    public PostRequest<T> isMultipart(boolean isMultipart) {
        mIsMultipart = isMultipart;
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        List<File> files = new ArrayList<>();
        files.add(file);
        return addFileParams(key, files);
    }

    public PostRequest<T> addFileParams(String key, List<File> files) {
        if (key != null && files != null) {
            List<File> list = mFiles.get(key);
            if (list == null) {
                list = new ArrayList<>();
                mFiles.put(key, list);
            }
            for (File file : files) {
                if (file != null) {
                    list.add(file);
                }
            }
        }
        return this;
    }

    @Override
    protected okhttp3.Request buildRequest(Callback<T> callback) {
        RequestBody body;
        if (mJson != null) {
            body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), mJson);
        } else if (mIsMultipart || !mFiles.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            int parts = 0;
            for (Map.Entry<String, List<String>> e : mParams.getUrlParams().entrySet()) {
                for (String value : e.getValue()) {
                    multipart.addFormDataPart(e.getKey(), value);
                    parts++;
                }
            }
            for (Map.Entry<String, List<File>> e : mFiles.entrySet()) {
                for (File file : e.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    multipart.addFormDataPart(e.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
                    parts++;
                }
            }
            // With no parts this stub sends an empty form-urlencoded body, whereas OkHttp's
            // MultipartBody.Builder refuses to build a multipart body that has no parts.
            body = parts > 0 ? new ProgressBody<>(multipart.build(), callback) : new FormBody.Builder().build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : mParams.getUrlParams().entrySet()) {
                for (String value : e.getValue()) {
                    form.add(e.getKey(), value);
                }
            }
            body = form.build();
        }
        return newBuilder().url(mUrl).post(body).build();
    }

    /** Passes the body on and reports the bytes written to the callback's uploadProgress (main thread). */
    private static final class ProgressBody<T> extends RequestBody {
        private final RequestBody mBody;
        private final Callback<T> mCallback;

        ProgressBody(RequestBody body, Callback<T> callback) {
            mBody = body;
            mCallback = callback;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = System.currentTimeMillis();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long mCurrent;
                private long mLastReport;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    mCurrent += byteCount;
                    long now = System.currentTimeMillis();
                    // The stub posts progress at most every 100 ms, plus once when the last byte
                    // is written; OkGo's own interval is OkGo.REFRESH_TIME, 300 ms by default.
                    if (now - mLastReport >= 100 || mCurrent == total) {
                        mLastReport = now;
                        final Progress progress = Progress.of(mCurrent, total, start);
                        OkGo.getInstance().getDelivery().post(() -> mCallback.uploadProgress(progress));
                    }
                }
            });
            mBody.writeTo(counting);
            counting.flush();
        }
    }
}
