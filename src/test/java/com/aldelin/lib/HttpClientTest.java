/*
 * Runs the shared HttpClient singleton against a local BackendServer that is started on a free
 * port for each test. setUp logs in with a separate plain OkHttpClient and keeps the session
 * cookie. It also sets a cookie jar that stores nothing, so a request carries the session only
 * when a test puts it into that request's Cookie header. Asynchronous calls report through a
 * Recorder, whose await runs the Robolectric main looper until a result or an error arrives.
 */
package com.aldelin.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aldelin.lib.http.BaseHttpRequest;
import com.aldelin.lib.http.HttpClient;
import com.aldelin.lib.http.HttpProgressCallback;
import com.aldelin.lib.http.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.BackendServer;

/** HttpClient against the backend stand-in; the session cookie is sent as a plain header. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class HttpClientTest {

    private BackendServer server;
    private String base;
    /**
     * Holds only the "name=value" part of the login reply's Set-Cookie header.
     */
    private String session;

    /** Records what reaches the callback. */
    static class Recorder implements HttpProgressCallback {
        /**
         * Both stay null until the matching callback runs, so each test expects exactly one of
         * them to be set.
         */
        String result, error;
        final List<Integer> progress = new ArrayList<>();

        @Override public void onSuccess(String retMsg, Object tag) { result = retMsg; }
        @Override public void onError(String err, Object tag) { error = err; }
        @Override public void onStart(String url, Object tag) { }
        @Override public void onProgress(int p, Object tag) { progress.add(p); }
        @Override public void onProgressDetail(int p, long cur, long total, long speed, Object tag) { }

        /**
         * Polls up to 500 times with 10 ms sleeps, about five seconds, and idles the main looper
         * each time so callbacks posted there can run. The final idle flushes anything posted
         * after the loop stops. It returns even when nothing arrived, so a hang shows up as a
         * failed assertion.
         */
        Recorder await() throws InterruptedException {
            for (int i = 0; i < 500 && result == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, which is read back through server.port().
        server = BackendServer.start(0);
        base = "http://127.0.0.1:" + server.port();
        // NO_COOKIES keeps the client from storing the login cookie, so withSession alone decides
        // whether a request is authenticated.
        HttpClient.getInstance().setCustomCookieJar(CookieJar.NO_COOKIES)
                .init((Application) RuntimeEnvironment.getApplication());
        Request login = new Request.Builder().url(base + "/api/login").post(new FormBody.Builder()
                .add("userName", "admin").add("password", "admin123").add("mobileClient", "true").build()).build();
        try (Response r = new OkHttpClient().newCall(login).execute()) {
            // The login reply must carry Set-Cookie; split(";")[0] drops attributes such as Path.
            session = r.header("Set-Cookie").split(";")[0];
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BaseHttpRequest request(String path, RequestParams params, Recorder cb, boolean withSession) {
        // The path is passed as the request tag that the callbacks receive.
        BaseHttpRequest req = new BaseHttpRequest(base + path, params, cb, path);
        if (withSession) {
            req.getHttpHeader().put("Cookie", session);
        }
        return req;
    }

    @Test
    public void getSendsParamsAndHeaders() throws Exception {
        RequestParams params = new RequestParams();
        params.set("domainName", "性别");
        Recorder cb = new Recorder();
        HttpClient.getInstance().get(request("/api/dicts", params, cb, true));
        cb.await();
        assertNull(cb.error);
        assertTrue(cb.result, cb.result.contains("\"男\"") && cb.result.contains("\"女\""));
    }

    @Test
    public void errorStatusReachesErrorCallback() throws Exception {
        Recorder cb = new Recorder();
        HttpClient.getInstance().get(request("/api/get_user_info", null, cb, false)); // no session: 417
        cb.await();
        assertNull(cb.result);
        // The callback gets the fixed text "Error", not the status code or the body.
        assertEquals("Error", cb.error);
    }

    @Test
    public void multipartUploadThenDownloadWithProgress() throws Exception {
        byte[] bytes = new byte[200_000];
        // Each byte depends on its index, so a truncated or reordered download fails the array
        // comparison below.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        File src = File.createTempFile("photo", ".jpg");
        Files.write(src.toPath(), bytes);

        RequestParams up = new RequestParams();
        up.set("file", src);
        up.set("note", "x");
        Recorder upCb = new Recorder();
        HttpClient.getInstance().uploadFileWithParams(request("/api/upload_img", up, upCb, true));
        upCb.await();
        assertNull(upCb.error);
        assertTrue(upCb.result, upCb.result.contains("/uploadFile/"));

        File dir = Files.createTempDirectory("dl").toFile();
        RequestParams dl = new RequestParams();
        dl.setSaveDir(dir.getPath());
        dl.setSaveName("copy.jpg");
        Recorder dlCb = new Recorder();
        // The upload reply may be a full URL or a path; a path is joined to base.
        String url = upCb.result.startsWith("http") ? upCb.result : base + upCb.result;
        HttpClient.getInstance().downloadFile(new BaseHttpRequest(url, dl, dlCb, "dl"));
        dlCb.await();
        assertNull(dlCb.error);
        assertEquals(new File(dir, "copy.jpg").getPath(), dlCb.result);
        assertArrayEquals(bytes, Files.readAllBytes(new File(dlCb.result).toPath()));
        // The last progress report must be 100, so the download ends at full progress.
        assertEquals(100, (int) dlCb.progress.get(dlCb.progress.size() - 1));
    }

    @Test
    public void sameKeyParamsRepeatInQuery() {
        RequestParams p = new RequestParams();
        p.set("a", "1");
        p.setSameKeyParams("c", 3);
        p.setSameKeyParams("c", 4);
        // The plain param comes first, then each repeated c in the order it was added.
        assertEquals("u?a=1&c=3&c=4", HttpClient.getInstance()
                .buildSyncParamsWitSameKey("u", p.getAllParamStrs(), p.getSameKeyParams()));
        // same-key params alone still make the query, and values are encoded
        RequestParams q = new RequestParams();
        q.setSameKeyParams("c", 3);
        q.setSameKeyParams("c", "a&b=c#d");
        assertEquals("u?c=3&c=a%26b%3Dc%23d", HttpClient.getInstance()
                .buildSyncParamsWitSameKey("u", q.getAllParamStrs(), q.getSameKeyParams()));
    }

    @Test
    public void postWithoutParamsIsSent() {
        // No callback is given: postSync returns the reply body directly, and the empty
        // RequestParams still produces a POST.
        String reply = HttpClient.getInstance().postSync(request("/api/get_user_info", new RequestParams(), null, true));
        assertTrue(reply, reply.contains("\"admin\""));
    }
}
