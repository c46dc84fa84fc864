/*
 * Robolectric tests that drive the settings screens against the test server that AppTestSupport
 * provides. Most tests log in, build a SettingActivity, click its views, and then check three
 * things: which fragment fills the content frame, what the server store or shared preferences now
 * hold, and which activity, toast or dialog follows. After a click the helpers idle the main
 * looper so that fragment transactions commit before views are read. Results that arrive
 * asynchronously are handed to await as conditions or values. The reminder fragment is attached to
 * a minimal themed host activity of its own.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LockSetupActivity;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.android.activity.SettingActivity;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.SettingCheckView;
import com.aldelin.sgcp.widget.SlideSwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and account (A16): settings home, profile, password, gesture lock, about, update, log out, reminders. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    /** Logs in and opens the settings as the home's settings button does. */
    private SettingActivity settings(String account, String password) throws Exception {
        // The session must exist before SettingActivity starts, because the activity loads the
        // signed-in user's details on creation.
        loginWithPassword(startLogin(), account, password);
        final SettingActivity a = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        // The name view fills only after the user info arrives, so the helper waits for non-empty
        // text; returning earlier would let tests read blank fields.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.setting_info_name).length() > 0;
            }
        });
        return a;
    }

    /**
     * The cast throws if the id is missing or is not a TextView, which fails the calling test.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idling first lets a pending fragment transaction from the last click commit; without it the
     * previous fragment, or null, would be returned.
     */
    private static Fragment shown(SettingActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * This goes back through the icon in the custom action bar view rather than the system back
     * key, then idles so the resulting fragment change is applied.
     */
    private static void back(SettingActivity a) {
        a.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first Button in child order, or null when the tree has
     * none; the logout test relies on the dialog's first button being the confirming one.
     */
    private static Button firstButton(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = firstButton(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Hands the latest toast's text to await, so a toast shown after a network reply is still
     * caught.
     */
    private static String toast() throws Exception {
        return await(new Callable<String>() {
            @Override
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        });
    }

    @Test
    public void homeShowsTheUserAndAboutShowsTheVersion() throws Exception {
        // The expected name, org and version come from the seed data of the test server's store.
        SettingActivity a = settings("admin", "admin123");
        assertEquals("张建国", text(a, R.id.setting_info_name));
        assertEquals("城关镇", text(a, R.id.setting_info_org));
        assertEquals("1.0", text(a, R.id.versionNameId));
        a.findViewById(R.id.setting_other_about).performClick();
        assertTrue(shown(a) instanceof SettingAboutFragment);
        assertEquals("版本号：1.0", text(a, R.id.versionId));
        // Back from About must land on the common settings fragment, not close the activity.
        back(a);
        assertTrue(shown(a) instanceof SettingCommonFragment);
    }

    @Test
    public void profileChangeIsStoredAndShownOnReopening() throws Exception {
        final SettingActivity a = settings("grid01", "grid12345");
        a.findViewById(R.id.userinfo_relative).performClick();
        assertTrue(shown(a) instanceof UpdateUserInfoFragment);
        final InputView mobile = (InputView) a.findViewById(R.id.update_mobilephone);
        // The form is filled from the server asynchronously; editing before the username arrives
        // could have the typed values overwritten by the loaded ones.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((InputView) a.findViewById(R.id.update_username)).getText().equals("grid01");
            }
        });
        // Fields open read-only, and the action bar's search icon switches the form to edit mode;
        // the username stays disabled even then.
        assertFalse(mobile.getEditText().isEnabled());
        a.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_searchId).performClick();
        assertFalse(((InputView) a.findViewById(R.id.update_username)).getEditText().isEnabled());
        mobile.setText("13900001111");
        ((InputView) a.findViewById(R.id.update_workphone)).setText("0571-1234");
        ((InputView) a.findViewById(R.id.update_familyphone)).setText("0571-5678");
        ((InputView) a.findViewById(R.id.update_workcompany)).setText("东街社区");
        // Confirming saves to the server and returns to the common fragment, which is awaited
        // before the store is checked.
        a.findViewById(R.id.update_confirm).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(a) instanceof SettingCommonFragment;
            }
        });
        assertEquals("13900001111", server.store().userByAccount("grid01").mobile());
        assertEquals("东街社区", server.store().userByAccount("grid01").workCompany());
        // Reopening the form must show the saved mobile number, which proves it is read back from
        // the server rather than kept in the view.
        a.findViewById(R.id.userinfo_relative).performClick();
        shown(a);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((InputView) a.findViewById(R.id.update_mobilephone)).getText().equals("13900001111");
            }
        });
    }

    @Test
    public void passwordChangeChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
        final SettingActivity a = settings("grid01", "grid12345");
        a.findViewById(R.id.setting_basic_safe).performClick();
        assertTrue(shown(a) instanceof SettingSafeFragment);
        a.findViewById(R.id.setting_safe_text_password).performClick();
        assertTrue(shown(a) instanceof PwdUpdateFragment);
        // New and confirmation match, so the only fault is the wrong current password, which
        // yields a toast.
        type(a, R.id.update_pwd_current, "wrong123");
        type(a, R.id.update_pwd_new, "newpass66");
        type(a, R.id.update_pwd_confirm, "newpass66");
        a.findViewById(R.id.update_confirm).performClick();
        assertEquals("当前密码错误", toast());
        // Only the current password is retyped; the new password fields keep their earlier values.
        type(a, R.id.update_pwd_current, "grid12345");
        a.findViewById(R.id.update_confirm).performClick();
        // A successful change sends the user back to login, and the store now holds the new
        // password.
        Intent next = await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(a).getNextStartedActivity();
            }
        });
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("newpass66", server.store().userByAccount("grid01").password());

        // The old password must now fail: the login screen sets an error on the password field and
        // starts no activity.
        final LoginActivity old = startLogin();
        type(old, R.id.accounts, "grid01");
        type(old, R.id.password, "grid12345");
        old.findViewById(R.id.sign_in_button).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) old.findViewById(R.id.password)).getError() != null;
            }
        });
        // A null here means the failed sign-in started no activity.
        assertNull(shadowOf(old).getNextStartedActivity());
        assertNotNull(loginWithPassword(startLogin(), "grid01", "newpass66"));
    }

    @Test
    public void gestureLockSwitchesOffAndOnAndResets() throws Exception {
        SettingActivity a = settings("admin", "admin123");
        // The flag is written before the safe fragment opens, so the check view reads it as
        // checked when it is created.
        app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit().putBoolean("haveLock", true).commit();
        a.findViewById(R.id.setting_basic_safe).performClick();
        shown(a);
        SettingCheckView check = (SettingCheckView) a.findViewById(R.id.setting_safe_gesture_check);
        assertTrue(check.isChecked());
        // Each click writes the preference at once; each getBoolean default is the opposite of the
        // expected value, so a missing key would fail the assertion.
        check.performClick();
        assertFalse(app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getBoolean("haveLock", true));
        check.performClick();
        assertTrue(app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getBoolean("haveLock", false));
        // Resetting the gesture password opens the lock setup screen.
        a.findViewById(R.id.setting_safe_gesture_password).performClick();
        assertEquals(LockSetupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkForUpdateTellsLatestOrStartsTheDownload() throws Exception {
        SettingActivity a = settings("admin", "admin123");
        a.findViewById(R.id.setting_other_checkupdate).performClick();
        // At first the server's configured version equals the app's, so only a toast appears.
        assertEquals("当前已是最新版本", toast());
        // Raising the version in the store's config makes the next check find a newer build.
        server.store().config().getAsJsonObject("appVersion").getAsJsonObject("cmcc").addProperty("version", "1.1");
        a.findViewById(R.id.setting_other_checkupdate).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The update dialog is found by its progress view, because its class is not known
                // here.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.getWindow().getDecorView().findViewById(R.id.download_progress) != null) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void logoutConfirmedReturnsToLogin() throws Exception {
        SettingActivity a = settings("admin", "admin123");
        a.findViewById(R.id.setting_logout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The first button of the confirmation dialog confirms the logout.
        firstButton(d.getWindow().getDecorView()).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP makes the login screen replace the activities stacked above it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Nothing in the app opens the reminder settings; they run in the kind of host they name. */
    public static class Host extends ActionBarActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the app's action bar style applies when
            // the window is built.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void reminderSettingsAndPhoneAreSavedAndReadBack() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the next
        // line.
        h.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingNewsRemindFragment()).commitNow();
        ((SlideSwitchView) h.findViewById(R.id.receive_all_day)).setChecked(false);
        // Turning off all-day receipt shows the time row with its default range.
        assertEquals(View.VISIBLE, h.findViewById(R.id.setting_remind_time).getVisibility());
        assertEquals("08:00-22:00", ((TextView) h.findViewById(R.id.remind_time)).getText().toString());
        ((SlideSwitchView) h.findViewById(R.id.is_receive_msg)).setChecked(false);
        // The phone number dialog is shown after the looper idles; typing and confirming then
        // writes to the phoneNumber preferences.
        h.findViewById(R.id.setting_phone_number).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(h, R.id.insert_phone_number, "13800001234");
        h.findViewById(R.id.insert_phone_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800001234", app.getSharedPreferences("phoneNumber", Context.MODE_PRIVATE).getString("phoneNumber", null));

        // A fresh host and fragment must restore every saved setting: both switches off, the range
        // kept, and the phone number prefilled in the dialog.
        Host again = Robolectric.buildActivity(Host.class).setup().get();
        again.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingNewsRemindFragment()).commitNow();
        assertFalse(((SlideSwitchView) again.findViewById(R.id.is_receive_msg)).isChecked());
        assertFalse(((SlideSwitchView) again.findViewById(R.id.receive_all_day)).isChecked());
        assertEquals("08:00-22:00", ((TextView) again.findViewById(R.id.remind_time)).getText().toString());
        again.findViewById(R.id.setting_phone_number).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800001234", ((TextView) again.findViewById(R.id.insert_phone_number)).getText().toString());
    }
}
