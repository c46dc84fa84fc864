package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonConstant;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older photo attendance: a photo is taken, uploaded, and the punch sent with the stored
 * position and the photo's server path. Nothing in the program hosts this fragment, so a bare
 * activity does.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceFragmentTest extends AppTestSupport {

    @Test
    public void signInWithAPhoto() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        // As on a device, the app's storage root lies in the external storage the FileProvider shares.
        ShadowEnvironment.setExternalStorageDirectory(
                Paths.get(new File(CommonConstant.ROOT_STORAGE_PATH).getParent()));
        app.getSharedPreferences("location_info", Context.MODE_PRIVATE).edit()
                .putString("latitude", "37.43").putString("longitude", "116.36").commit();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AttendanceFragment fragment = new AttendanceFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        host.findViewById(R.id.tv_sign_in).performClick();
        final Intent camera = await(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its photo where the app asked it to.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(new File(CommonConstant.ROOT_STORAGE_PATH).getParent(),
                output.getPath().substring("/external/".length()));
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        fragment.onActivityResult(1, Activity.RESULT_OK, null);

        JsonObject punch = await(() -> server.store().signs().isEmpty() ? null
                : server.store().signs().get(0).has("firstImg") ? server.store().signs().get(0) : null);
        assertEquals("37.43,116.36", punch.get("firstPosition").getAsString());
        assertTrue(punch.get("firstImg").getAsString().startsWith("/uploadFile/"));
        await(() -> "打卡成功！".equals(ShadowToast.getTextOfLatestToast()));

        // Today is punched now, so a second sign-in goes no further than the server's check.
        ShadowToast.reset();
        host.findViewById(R.id.tv_sign_in).performClick();
        await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("今日已打卡，不必重复打卡！", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
