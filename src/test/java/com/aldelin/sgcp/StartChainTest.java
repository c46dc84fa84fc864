/*
 * Covers the path from the launcher to the home: the login screen with a password or a drawn
 * gesture, the server address dialog, the agreement link and gesture setup. Most tests use
 * startLogin and loginWithPassword from the shared base and read the next started activity, since
 * the activities are built one by one rather than started by the system. Gesture tests draw point
 * indexes on the pad with draw and pad. State carries between logins through the LoginActivity
 * preferences and the static CommonVariable fields, so several tests reset or check them between
 * steps.
 */
package com.aldelin.sgcp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.sgcp.android.activity.AgreementActivity;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.LaunchActivity;
import com.aldelin.sgcp.android.activity.LockSetupActivity;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.database.DatabaseOperate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher, login (password and gesture), server setting, agreement, gesture setup. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest extends AppTestSupport {

    @Test
    public void launcherOpensLoginScreen() {
        // Setting up the launcher is enough for it to start the login screen and finish itself.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void firstLoginStoresOrgsAndUserAndAsksForGesture_laterLoginGoesHome() throws Exception {
        // On a first login with no gesture yet, the next screen is gesture setup, and the user,
        // the current organisation and the child organisations of id 2 are stored first.
        Intent next = loginWithPassword(startLogin(), "admin", "admin123");
        assertEquals(LockSetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromLoginKey", false));
        assertEquals("admin", CommonVariable.currentUser.getUserName());
        assertEquals("城关镇", CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgName());
        List<Organization> stored = new DatabaseOperate(app).getOrgsByParentId("2").getChildOrgList();
        assertEquals(server.store().children("2").size(), stored.size());
        // The stored form of the password is kept so it can be compared after the second login.
        String kept = app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getString("pwd_encoded", null);

        // With the first login done, a second login goes straight to the home.
        next = loginWithPassword(startLogin(), "admin", "admin123");
        assertEquals(GuidanceByTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromLoginKey", false));
        // the same password is kept under a new salt and IV each time, so the two stored forms differ
        assertNotEquals(kept, app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getString("pwd_encoded", null));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndOpensNothing() throws Exception {
        final LoginActivity login = startLogin();
        type(login, R.id.accounts, "admin");
        type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.sign_in_button).performClick();
        final EditText password = (EditText) login.findViewById(R.id.password);
        // The server's answer arrives later, so the test waits until an error is set on the
        // password field.
        await(() -> password.getError() != null);
        assertEquals("用户名或密码错误", password.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyAccountShowsTheFormCheck() {
        LoginActivity login = startLogin();
        // With the account left empty, the form check fails at once, before any request, so no
        // wait is needed.
        type(login, R.id.password, "admin123");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_field_required),
                ((EditText) login.findViewById(R.id.accounts)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverDialogSavesTheAddressTheNextLoginUses() throws Exception {
        // Opening a socket on port 0 takes a free port and closing it leaves nothing listening
        // there, so a login pointed at it cannot reach the server.
        int unused;
        try (ServerSocket s = new ServerSocket(0)) {
            unused = s.getLocalPort();
        }
        pointAt(unused);
        LoginActivity login = startLogin();
        // The server dialog's address and port replace the one set above with the test server's.
        login.findViewById(R.id.login_right_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ipAddress)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.ipPort)).setText(String.valueOf(server.port()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The port is saved in the preferences, and the login that follows reaches the server
        // through it.
        assertEquals(server.port(), app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getInt("port", 0));
        Intent next = loginWithPassword(login, "grid01", "grid12345");
        assertEquals(LockSetupActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void agreementLinkOpensThePolicy() {
        LoginActivity login = startLogin();
        login.findViewById(R.id.login_agreement_text).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        // The policy text is checked only for the word 隐私.
        assertTrue(((TextView) agreement.findViewById(R.id.content)).getText().toString().contains("隐私"));
    }

    @Test
    public void gestureSetTwiceThenLoginByDrawingIt() throws Exception {
        Intent setup = loginWithPassword(startLogin(), "admin", "admin123");
        LockSetupActivity lock = Robolectric.buildActivity(LockSetupActivity.class, setup).setup().get();
        // The same four-point pattern is drawn twice, once to record it and once to confirm it,
        // and only then does the home follow.
        draw(pad(lock), 0, 1, 2, 5);
        draw(pad(lock), 0, 1, 2, 5);
        Intent home = shadowOf(lock).getNextStartedActivity();
        assertEquals(GuidanceByTabActivity.class.getName(), home.getComponent().getClassName());

        // Clearing the current user makes the next login screen a fresh start.
        CommonVariable.currentUser = null;
        LoginActivity login = startLogin();
        // A stored gesture makes the login screen show the gesture pad instead of the form.
        assertEquals(View.VISIBLE, login.findViewById(R.id.lock_layout).getVisibility());
        draw(pad(login), 0, 1, 2, 5);
        Intent next = await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(GuidanceByTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("admin", CommonVariable.currentUser.getUserName());
    }

    @Test
    public void refusedTypedPasswordDoesNotSpoilLaterGestureLogins() throws Exception {
        Intent setup = loginWithPassword(startLogin(), "admin", "admin123");
        LockSetupActivity lock = Robolectric.buildActivity(LockSetupActivity.class, setup).setup().get();
        draw(pad(lock), 0, 1, 2, 5);
        draw(pad(lock), 0, 1, 2, 5);
        shadowOf(lock).getNextStartedActivity();

        // the password form from the gesture pad, a refused password, then the screen left and back
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = screen.get();
        // Switches from the gesture pad to the password form.
        login.findViewById(R.id.right_text).performClick();
        type(login, R.id.accounts, "admin");
        type(login, R.id.password, "wrong12");
        login.findViewById(R.id.sign_in_button).performClick();
        await(() -> ((EditText) login.findViewById(R.id.password)).getError() != null);
        // Pausing and resuming the screen must bring back the gesture pad after the refused
        // password.
        screen.pause().resume();
        assertEquals(View.VISIBLE, login.findViewById(R.id.lock_layout).getVisibility());
        draw(pad(login), 0, 1, 2, 5);
        assertEquals(GuidanceByTabActivity.class.getName(),
                await(() -> shadowOf(login).getNextStartedActivity()).getComponent().getClassName());

        // the next gesture login still uses the password that was accepted
        final LoginActivity again = startLogin();
        draw(pad(again), 0, 1, 2, 5);
        final EditText refused = (EditText) again.findViewById(R.id.password);
        final Intent[] next = new Intent[1];
        // Waits for whichever comes first, a started screen or an error on the password field, and
        // checks that it was the screen.
        await(() -> (next[0] = shadowOf(again).getNextStartedActivity()) != null || refused.getError() != null);
        assertNull(refused.getError());
        assertEquals(GuidanceByTabActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void gestureSetupRejectsAShortOrDifferentSecondPattern() {
        LockSetupActivity lock = Robolectric.buildActivity(LockSetupActivity.class).setup().get();
        TextView alarm = (TextView) lock.findViewById(R.id.lock_alarm);
        // Three points are too short, so only the warning shows.
        draw(pad(lock), 0, 1, 2);
        assertEquals(lock.getString(R.string.lockpattern_recording_incorrect_too_short), alarm.getText().toString());
        draw(pad(lock), 0, 1, 2, 5);
        // A second pattern unlike the first is rejected, and nothing is saved or started.
        draw(pad(lock), 0, 3, 6, 7);
        assertEquals(lock.getString(R.string.lockpattern_error), alarm.getText().toString());
        assertTrue(!app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getBoolean("haveLock", false));
        assertNull(shadowOf(lock).getNextStartedActivity());
    }

    @Test
    public void fiveWrongGesturesFallBackToThePasswordForm() {
        // Stores a gesture, a lock flag and an account directly, as a finished setup would.
        app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit()
                .putBoolean("haveLock", true).putString("lockKey", "0-0,0-1,0-2,1-2")
                .putString("accountsAlways", "admin").commit();
        LoginActivity login = startLogin();
        // Four wrong drawings keep the gesture pad showing.
        for (int i = 0; i < 4; i++) {
            draw(pad(login), 6, 7, 8, 5);
        }
        assertEquals(View.GONE, login.findViewById(R.id.login_layout).getVisibility());
        // The fifth wrong drawing brings back the password form, and no screen is started.
        draw(pad(login), 6, 7, 8, 5);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
