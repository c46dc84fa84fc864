/*
 * Opens HTTP download streams for attachments. One overload first asks the data platform for the
 * real URL through HttpSender, optionally inserting a resolution suffix before the extension; the
 * other fetches the given URL directly. Each call uses a new DefaultHttpClient, treats any status
 * outside 200–299 as failure and then returns null. The returned stream shuts the client's
 * connection manager down when closed, so callers should close it. The last response's length is
 * kept in a static field shared by both overloads.
 */
package com.aldelin.sgcp.util.file;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件从数据平台下载
 */
public class FileDownload {
    /**
     * Stays -1 until a response arrives, and each call overwrites it.
     */
    private static double mContentLength = -1;

    public static InputStream getInputStreamFromUrl(String fileName, String resolutionParameters) {
        InputStream content = null;
        HttpClient mClient = new DefaultHttpClient();
        Map<String, String> params = new HashMap<String, String>();
        // The file name is sent as the "url" parameter of "/attach/getAttachUrl.json".
        params.put("url", fileName);
        HttpSender httpSender =
                new HttpSender(GlobalApplication.getInstance(), HttpFactory.getInstance()
                        .getHttpClient(), "/attach/getAttachUrl.json", HttpUtils
                        .constructParameter(params), null, false, true, null, null);
        // If this returns null, replace throws and the last catch swallows it, so the method
        // returns null.
        String realUrl = httpSender.access();
        try {
            realUrl = realUrl.replace("\\", "/");
            HttpGet httpGet = null;
            if (resolutionParameters != null && !resolutionParameters.equals("")) {
                // 在扩展名前插入分辨率参数
                int lastDotIndex = realUrl.lastIndexOf(".");
                int slashIndex = realUrl.lastIndexOf("/");
                int schemeIndex = realUrl.indexOf("://");
                if (lastDotIndex <= slashIndex || (schemeIndex >= 0 && slashIndex <= schemeIndex + 2)) {
                    lastDotIndex = realUrl.length();
                }
                String newRealUrl =
                        realUrl.substring(0, lastDotIndex) + resolutionParameters
                                + realUrl.substring(lastDotIndex);
                httpGet = new HttpGet(newRealUrl);
            } else {
                httpGet = new HttpGet(realUrl);
            }
            Debug.Log(httpGet.getURI() + "");
            HttpResponse response = mClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                // The status is thrown as an IOException, which the catch below logs before null
                // is returned.
                throw new IOException("HTTP status " + statusCode);
            }
            HttpEntity entity = response.getEntity();
            // Recorded before the stream is returned, so getContentLength describes this call
            // until the next one.
            mContentLength = entity.getContentLength();
            if (entity != null) {
                content = entity.getContent();
            }
        } catch (MalformedURLException e) {
            Debug.Log(e);
        } catch (IOException e) {
            Debug.Log(e);
        } catch (Exception e) {
        }

        return releaseOnClose(content, mClient);
    }

    /**
     * Fetches the given URL directly, after turning backslashes into forward slashes.
     */
    public static InputStream getInputStreamFromUrl(String fileName) {
        InputStream content = null;
        HttpClient mClient = new DefaultHttpClient();
        try {
            HttpGet httpGet;
            fileName = fileName.replace("\\", "/");
            httpGet = new HttpGet(fileName);
            HttpResponse response = mClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                throw new IOException("HTTP status " + statusCode);
            }
            HttpEntity entity = response.getEntity();
            mContentLength = entity.getContentLength();
            if (entity != null) {
                content = entity.getContent();
            }
        } catch (MalformedURLException e) {
            Debug.Log(e);
        } catch (IOException e) {
            Debug.Log(e);
        } catch (Exception e) {
        }

        return releaseOnClose(content, mClient);
    }

    /**
     * With no stream, the client is shut down at once; otherwise close() shuts it down in a
     * finally block, even when closing the stream throws.
     */
    private static InputStream releaseOnClose(InputStream in, final HttpClient client) {
        if (in == null) {
            client.getConnectionManager().shutdown();
            return null;
        }
        return new FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        };
    }

    /**
     * Returns -1 before any response; a negative value also means the entity reported no length.
     */
    public static double getContentLength() {
        return mContentLength;
    }
}
