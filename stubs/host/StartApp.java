/*
 * The host's part of the start command, not the app: Robolectric stands in for the Android
 * device. It starts the backend stand-in from stubs/server, points the app's server setting at
 * it, starts the app from its launcher (LaunchActivity), follows each screen the app opens,
 * prints what the screen shows and saves a PNG of it to target/screens/. With -Dsgcp.user and
 * -Dsgcp.password it also logs in on the login screen and shows the next screen; from the
 * gesture-lock set-up it skips on to the home and shows it.
 * Run through the README's start command; it is not part of the test run.
 */

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("sgcp.port", 0));
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit()
                .putString("host", "127.0.0.1").putInt("port", server.port()).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        System.out.println("Backend stand-in on 127.0.0.1:" + server.port());
        try {
            Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            show(screen, 1);
            screen = follow(screen);
            show(screen, 2);
            String user = System.getProperty("sgcp.user");
            if (user != null && screen.findViewById(R.id.sign_in_button) != null) {
                ((EditText) screen.findViewById(R.id.accounts)).setText(user);
                ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("sgcp.password", ""));
                screen.findViewById(R.id.sign_in_button).performClick();
                Activity next = null;
                for (int i = 0; i < 500 && next == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Intent intent = shadowOf(screen).peekNextStartedActivity();
                    if (intent != null) {
                        next = follow(screen);
                    }
                    Thread.sleep(20);
                }
                show(next != null ? next : screen, 3);
                // the gesture-lock set-up offers 跳过 (skip), which opens the home
                if (next != null && next.findViewById(R.id.right_text) != null) {
                    next.findViewById(R.id.right_text).performClick();
                    show(follow(next), 4);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Starts the screen the given one opened last, as the system would. */
    private static Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return from;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void show(Activity screen, int n) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("== Screen " + n + ": " + screen.getClass().getSimpleName()
                + " (" + screen.getTitle() + ")");
        print(root);
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString().trim();
            String hint = t.getHint() == null ? "" : t.getHint().toString();
            if (!text.isEmpty() || !hint.isEmpty()) {
                System.out.println("   [" + v.getClass().getSimpleName() + "] " + (text.isEmpty() ? "(" + hint + ")" : text));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
