package com.aldelin.sgcp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.widget.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ConcurrentModificationException;
import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the screen tests: a backend stand-in on a free port that the app's own
 * server setting points at, the permissions the login asks for, and helpers to wait, log in
 * and draw gestures.
 */
public abstract class AppTestSupport {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = BackendServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        pointAt(server.port());
    }

    @After
    public void stopServer() throws InterruptedException {
        // A request's progress dialog is one static dialog, dismissed by a message that the worker
        // which ran the request posts when it is done. A test that ends on the reply itself leaves
        // that message unhandled, so once the workers are idle the dialog is dismissed here; the
        // next test's requests then get their own dialog and no late dismissal cancels them.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                long end = System.currentTimeMillis() + 5000;
                while (requestRunning() && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
                dialog.dismiss();
            }
        }
        server.stop();
        // The org drawer's breadcrumb row is one static view that a screen lets go on pause; a
        // test ends with its screens still open, so it is let go here, as the last pause would.
        View crumbs = UnSerialVariable.ORGLINEARLAYOUT;
        if (crumbs != null && crumbs.getParent() != null) {
            ((ViewGroup) crumbs.getParent()).removeView(crumbs);
        }
    }

    /** Whether a request worker is still busy (an idle one waits for its next request). */
    private static boolean requestRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HttpFactory.CThreadPool && thread.getState() != Thread.State.WAITING) {
                return true;
            }
        }
        return false;
    }

    /** The login screen's server setting (as its dialog saves it). */
    protected void pointAt(int port) {
        app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit()
                .putString("host", "127.0.0.1").putInt("port", port).commit();
    }

    /** Runs the main looper until the value is there (non-null, and not false). */
    protected static <T> T await(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                T v = value.call();
                if (v != null && !Boolean.FALSE.equals(v)) {
                    return v;
                }
            } catch (ConcurrentModificationException e) {
                // the stand-in's server thread wrote the store while the test read it: read again
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
        return null;
    }

    /** Waits until the request behind the progress dialog on screen has been answered. */
    protected static void awaitReply() throws Exception {
        await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest == null || !(latest instanceof ProgressDialog) || !latest.isShowing();
        });
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in with the password form and returns the screen the app starts next. */
    protected static Intent loginWithPassword(final LoginActivity login, String account, String password)
            throws Exception {
        // Started-activity intents are kept app-wide: drop the ones earlier screens left, so the
        // one returned is the login's own.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // drained
        }
        type(login, R.id.accounts, account);
        type(login, R.id.password, password);
        login.findViewById(R.id.sign_in_button).performClick();
        return await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(login).getNextStartedActivity();
            }
        });
    }

    /** Drags across the given cells (row*3+column) of a pattern pad, as a finger would. */
    protected static void draw(View pad, int... cells) {
        long t = SystemClock.uptimeMillis();
        float w = pad.getWidth() / 3f, h = pad.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            float x = w * (cells[i] % 3) + w / 2, y = h * (cells[i] / 3) + h / 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            if (i == cells.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    protected static LockPatternView pad(Activity activity) {
        return (LockPatternView) activity.findViewById(R.id.lock_pattern);
    }
}
