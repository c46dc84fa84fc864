/*
 * Drives a round trip of the logged-in user's contact card. EncodeActivity draws the card into its
 * image view and saves it. That bitmap is then turned into a camera preview frame for
 * CaptureActivity, and the intent that screen starts is opened in ScanResultActivity to check the
 * decoded text. The login must come first, because myCard reads CommonVariable.currentUser. The
 * preview surface must exist before a frame can be delivered.
 */
package com.aldelin.sgcp.android.activity.qr_code;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.CommonVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My QR card: encode it, save it, and scan it back to the result screen. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest extends AppTestSupport {

    /** The intent the home "more" menu sends for "my QR code". */
    private static Intent myCard(android.content.Context context) {
        // Reads the session user, so this only works after a login; the Bundle carries name, phone
        // and company under ENCODE_DATA, with the CONTACT_TYPE kind.
        User user = CommonVariable.currentUser;
        Bundle data = new Bundle();
        data.putString("name", user.getName());
        data.putString("phone", user.getMobile());
        data.putString("company", user.getOrganization().getOrgName());
        return new Intent(context, EncodeActivity.class).putExtra("ENCODE_TYPE", "CONTACT_TYPE")
                .putExtra("ENCODE_DATA", data);
    }

    /** What a camera hands over for a picture: its NV21 frame (brightness plane, then neutral colour). */
    private static byte[] frame(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        // An NV21 buffer is a full-size brightness plane followed by a half-size colour plane, so
        // a 100×100 picture takes 15000 bytes; filling every byte with 128 leaves the colour bytes
        // neutral.
        byte[] data = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(data, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = picture.getPixel(x, y);
                // Brightness is the plain mean of red, green and blue: a black pixel gives 0, and
                // a white one gives (255+255+255)/3 = 255, stored as byte -1.
                data[y * w + x] = (byte) ((((p >> 16) & 0xff) + ((p >> 8) & 0xff) + (p & 0xff)) / 3);
            }
        }
        return data;
    }

    @Test
    public void myCardIsSavedAndScansBackToItsContact() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        User user = CommonVariable.currentUser;
        EncodeActivity encode = Robolectric.buildActivity(EncodeActivity.class, myCard(app)).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) encode.findViewById(R.id.qrcode_view)).getDrawable()).getBitmap();
        // An ARGB_8888 copy gives frame() pixels in a fixed 32-bit layout to read.
        Bitmap picture = code.copy(Bitmap.Config.ARGB_8888, false);

        File saved = new File(CommonConstant.ROOT_STORAGE_PATH + "erweima.jpg");
        // Deleting first means a non-zero length can only come from this save, since a missing
        // file has length 0.
        saved.delete();
        encode.onOptionsItemSelected(new RoboMenuItem(R.id.encode_save));
        assertTrue(saved.length() > 0);

        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // the preview waits for its surface, which the system creates after the screen resumes
        assertFalse(shadowOf(capture.camera).isPreviewing());
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
        // Each callback registered on the preview's holder gets surfaceCreated, as the system
        // would call it, and that starts the preview checked next.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertTrue(shadowOf(capture.camera).isPreviewing());
        Camera.Parameters parameters = capture.camera.getParameters();
        // The preview size must match the picture so the frame's bytes are read as rows of its
        // width.
        parameters.setPreviewSize(picture.getWidth(), picture.getHeight());
        capture.camera.setParameters(parameters);
        shadowOf(capture.camera).invokePreviewCallback(frame(picture));
        // Polls until the decoder has started the next screen; that intent carries the scan
        // result.
        Intent result = await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(capture).getNextStartedActivity();
            }
        });
        assertTrue(capture.isFinishing());

        ScanResultActivity screen = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        TextView text = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The result screen lists name, company and phone, which is a different order from the one
        // the card was encoded in.
        assertEquals(user.getName() + "\n" + user.getOrganization().getOrgName() + "\n" + user.getMobile(),
                text.getText().toString());
    }
}
