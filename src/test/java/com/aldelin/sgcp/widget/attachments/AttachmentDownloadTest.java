/*
 * Uploads a generated PNG to the backend's upload_img action as admin and attaches the returned
 * path to notice 5001 in the backend's jobContents table. It then logs admin in, opens
 * DynamicworkActivity on its notice list and taps the second row. The test waits until the
 * attachment row has downloaded the file into the image cache, byte for byte. A tap on the strip's
 * first entry must then launch ViewImageActivity with the server URL, the cache path and the
 * plain-name path as extras. After each test, StatisticsScreensTest.leaveGridScreens is run.
 */
package com.aldelin.sgcp.widget.attachments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.DynamicworkActivity;
import com.aldelin.sgcp.android.activity.ViewImageActivity;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.widget.HorizontalListView;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.aldelin.sgcp.android.activity.StatisticsScreensTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An attachment the server holds: a notice's photo is downloaded into the cache and opens in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentDownloadTest extends AppTestSupport {

    @After
    public void leaveScreens() {
        StatisticsScreensTest.leaveGridScreens();
    }

    /** Puts a photo on the backend stand-in, as the web office does for a notice, and returns its path. */
    private String uploadPhoto(byte[] photo) throws Exception {
        // This client is separate from the app's, so the upload uses its own admin session.
        OkHttpClient http = new OkHttpClient();
        String base = "http://127.0.0.1:" + server.port();
        Response login = http.newCall(new Request.Builder().url(base + "/api/login").post(new okhttp3.FormBody.Builder()
                .add("userName", "admin").add("password", "admin123").build()).build()).execute();
        // Only the cookie's name=value part before the first ';' is kept and sent back on the
        // upload.
        String session = login.header("Set-Cookie").split(";")[0];
        login.close();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "flood.png", RequestBody.create(MediaType.parse("image/png"), photo)).build();
        Response upload = http.newCall(new Request.Builder().url(base + "/api/upload_img").header("Cookie", session)
                .post(body).build()).execute();
        // The reply body is the stored path, which becomes the notice's fileActualUrl.
        String path = upload.body().string();
        upload.close();
        return path;
    }

    @Test
    public void noticePhotoIsDownloadedAndOpensInTheViewer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 30x20 bitmap compressed losslessly gives the PNG bytes to upload and later compare.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = uploadPhoto(png.toByteArray());
        JsonObject file = new JsonObject();
        file.addProperty("fileName", "flood.png");
        file.addProperty("fileActualUrl", url);
        JsonArray files = new JsonArray();
        files.add(file);
        // The table rows are changed in place, and only the row with id 5001 gets the workFiles
        // array.
        for (JsonObject notice : server.store().table("jobContents")) {
            if ("5001".equals(notice.get("id").getAsString())) {
                notice.add("workFiles", files);
            }
        }

        // Removing any earlier cached copy first means the later length check proves a new
        // download; if no copy exists, delete just returns false.
        new File(CommonConstant.IMAGE_CACHE_PATH + "flood.png(slImg).png").delete();
        loginWithPassword(startLogin(), "admin", "admin123");
        final DynamicworkActivity work = Robolectric.buildActivity(DynamicworkActivity.class, new Intent(app, DynamicworkActivity.class)
                .putExtra("moduleType", "dynmaic_work").putExtra("title", app.getString(R.string.xiaqu_dynamic_work))).setup().get();
        final ListView notices = ((PullToRefreshListView) work.findViewById(R.id.dynamicwork_list)).getRefreshableView();
        // Waits until the adapter exists and holds at least two notices, because the tap below
        // uses position 1.
        await(() -> notices.getAdapter() != null && notices.getAdapter().getCount() >= 2);
        notices.performItemClick(notices.getChildAt(1), 1, 1);
        // The attachment view appears on the screen only after the notice is tapped, so it is
        // awaited.
        final AttachmentView attachments = await(() -> (AttachmentView) work.findViewById(R.id.dynamicwork_attachment_view));

        // the attachment strip shows the notice's attachments (a tap on its show button would hide it); the
        // row fetches the photo into the image cache, marked as downloaded ("(slImg)" and the server's
        // extension after the name)
        final File cached = new File(CommonConstant.IMAGE_CACHE_PATH + "flood.png(slImg).png");
        View decor = work.getWindow().getDecorView();
        // Each pass measures and lays out the window at 1080x1920, so the list creates its rows
        // and the row can start its download; the wait ends when the cached file reaches the PNG's
        // size.
        await(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            return cached.length() == png.size();
        });
        // Equal length alone could still hide different bytes, so the whole file is compared.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(cached.toPath()));

        HorizontalListView strip = (HorizontalListView) attachments.findViewById(R.id.attachment_list);
        // Idling runs posted main-looper work, so the strip has a child at position 0 to tap.
        shadowOf(Looper.getMainLooper()).idle();
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        Intent view = shadowOf(work).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(url, view.getStringExtra("view_image_url"));
        assertEquals(cached.getPath(), view.getStringExtra("cachePath"));
        // The "view_image_data" extra is the cache directory plus the bare file name, without the
        // "(slImg)" marker or the extra extension.
        assertEquals(CommonConstant.IMAGE_CACHE_PATH + "flood.png", view.getStringExtra("view_image_data"));
    }
}
