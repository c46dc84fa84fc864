/*
 * Drives the home screen that opens after a password login, one scenario per test, against the
 * test server and stored data that the shared test base sets up. Each test starts with home(),
 * which logs in, builds the tab activity with the login flag and keeps its controller, so later
 * steps can pause or destroy that same instance. The tests cover the bottom tabs and their
 * shortcuts, the polling alarm, the organisation drawer with its letter bar and pull-down reload,
 * the update offer, and the exit dialog. Animations and dialogs are handled by the local helpers
 * settle, drag and inDialog.
 */
package com.aldelin.sgcp;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.android.activity.ContactionActivity;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.SettingActivity;
import com.aldelin.sgcp.android.fragment.ConvenientFragment;
import com.aldelin.sgcp.widget.AdanceDrawerLayout;
import com.aldelin.sgcp.widget.LetterBar;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home shell: tabs, shortcuts, action bar, polling alarm, organisation drawer (A-Z bar, pull to refresh). */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest extends HomeTestSupport {

    /**
     * Logs in first so the user and organisations the home reads are in place, then builds the
     * home as the login would start it, marked with isFromLoginKey.
     */
    private GuidanceByTabActivity home() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        ActivityController<GuidanceByTabActivity> c = Robolectric.buildActivity(GuidanceByTabActivity.class,
                new Intent(app, GuidanceByTabActivity.class).putExtra("isFromLoginKey", true)).setup();
        // Runs the work the start-up posted to the main looper, so the tests see the tabs and
        // action bar already filled in.
        shadowOf(Looper.getMainLooper()).idle();
        controller = c;
        return c.get();
    }

    /**
     * The controller of the last home built, kept so a test can pause, stop or destroy that same
     * activity.
     */
    private ActivityController<GuidanceByTabActivity> controller;

    /** Lets animations run: time passes and the window is drawn, as frames would. */
    private static void settle(android.app.Activity a) {
        View decor = a.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
        // gets a 1 by 1 canvas.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                        android.graphics.Bitmap.Config.ARGB_8888));
        // 40 steps of 50 ms move the clock on by 2 seconds in all, and each step is drawn once so
        // the animations that advance on drawing move too.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    /**
     * Simulates a finger moving straight down or up through the horizontal middle of the view.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each one tenth of the way; for 20 to 600 the finger goes to
            // 78, 136 and so on up to 600.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        // The finger lifts at 120 ms, 20 ms after the last move, so the gesture ends where it
        // stopped.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void homeShowsTabsAndShortcuts() throws Exception {
        GuidanceByTabActivity home = home();
        LinearLayout bar = (LinearLayout) home.findViewById(R.id.bottomHostLayoutId);
        // The last bottom tab is the convenience tab, and the pager holds its fragment at the same
        // index.
        int last = bar.getChildCount() - 1;
        assertEquals("便民", ((TextView) bar.getChildAt(last)).getText().toString());
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPagerId);
        assertNotNull(pager.getAdapter());
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(last) instanceof ConvenientFragment);
        View actionbar = home.getSupportActionBar().getCustomView();
        assertEquals("首页", ((TextView) actionbar.findViewById(R.id.guidance_title)).getText().toString());
        // Switching tabs changes the action bar title, and the idle lets the switch finish before
        // the title is read.
        bar.getChildAt(last).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("便民服务", ((TextView) actionbar.findViewById(R.id.guidance_title)).getText().toString());
        View contacts = home.findViewById(R.id.rl_contacts);
        assertNotNull(contacts);
        contacts.performClick();
        assertEquals(ContactionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.rl_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        actionbar.findViewById(R.id.guidance_set).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // polling alarm set
        AlarmManager am = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        // The alarm must already be set just from opening the home.
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
        // start contaction / settings (the home screen pauses first, as it does on a device)
        controller.pause();
        Robolectric.buildActivity(ContactionActivity.class).setup();
        Robolectric.buildActivity(SettingActivity.class).setup();
    }

    @Test
    public void orgDrawerBrowsesChildren() throws Exception {
        final GuidanceByTabActivity home = home();
        AdanceDrawerLayout drawer = (AdanceDrawerLayout) home.findViewById(R.id.base_layout);
        View actionbar = home.getSupportActionBar().getCustomView();
        actionbar.findViewById(R.id.guidance_icon).performClick();
        // The drawer slides open only as time passes and frames are drawn, so it is checked only
        // after settle.
        settle(home);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        TextView current = (TextView) home.findViewById(R.id.left_select_current_org);
        assertTrue(current.getText().toString(), current.getText().toString().contains("城关镇"));
        final PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.left_list);
        final ListView lv = list.getRefreshableView();
        // The drawer starts at the user's organisation, whose children on the server are those of
        // id 2.
        assertEquals(server.store().children("2").size(), lv.getAdapter().getCount());
        // tap 东街社区: the list then shows its children and a breadcrumb row is added
        int pos = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if ("东街社区".equals(((com.aldelin.sgcp.bean.Organization) lv.getAdapter().getItem(i)).getOrgName())) pos = i;
        }
        // Builds the row through the adapter instead of reading the list's children, so the tap
        // works even when the row is not on screen.
        View row = lv.getAdapter().getView(pos, null, lv);
        row.findViewById(R.id.index_org_name).performClick();
        // The children load later, so the test waits through await until the current organisation
        // label names the tapped one.
        await(() -> current.getText().toString().contains("东街社区"));
        assertEquals(server.store().children("4").size(), lv.getAdapter().getCount());
        LinearLayout crumbs = (LinearLayout) home.findViewById(R.id.left_left_selected_layout);
        // One breadcrumb entry after one step down the tree.
        assertEquals(1, ((LinearLayout) crumbs.getChildAt(0)).getChildCount());
        // letter bar
        LetterBar letters = (LetterBar) home.findViewById(R.id.left_letter_list);
        TextView overlay = (TextView) home.findViewById(R.id.left_letter_text);
        long t = SystemClock.uptimeMillis();
        // A touch 3.5 twenty-sixths down the bar lies in the middle of the fourth of 26 equal
        // bands, which the test expects to be D.
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 3.5f / 26, 0));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("D", overlay.getText().toString());
        // Lifting the finger hides the letter overlay again.
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, 5, 10, 0));
        assertEquals(View.GONE, overlay.getVisibility());
        // pulling the list down reloads the current level and closes the header afterwards
        drag(list, 20, 600);
        TextView header = (TextView) list.findViewById(R.id.pull_to_refresh_text);
        assertEquals(home.getString(R.string.pull_to_refresh_refreshing_label), header.getText().toString());
        // The header is closed once its parent's height is back to 0, and the same level is then
        // listed again.
        await(() -> ((View) header.getParent()).getLayoutParams().height == 0);
        assertEquals(server.store().children("4").size(), lv.getAdapter().getCount());
    }

    /** The text in a dialog that is showing. */
    private static TextView inDialog(String text) {
        return inDialog(text, true);
    }

    /** The text in a dialog that is showing, or (stillShowing false) that has been shown. */
    private static TextView inDialog(String text, boolean stillShowing) {
        // Searches every dialog ever shown, in the order they were shown, and returns the first
        // match.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // A dismissed dialog is searched only when stillShowing is false; hidden views count
            // too, since shownOnly is false.
            TextView found = d.isShowing() || !stillShowing ? text(d.getWindow().getDecorView(), text, false) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersion() throws Exception {
        home();
        // No update dialog may have been shown by the first start.
        assertNull(inDialog("软件正在更新...", false));

        com.google.gson.JsonObject newer = new com.google.gson.JsonObject();
        newer.addProperty("url", "/uploadFile/none/sgcp.apk");
        newer.addProperty("version", "2.0");
        com.google.gson.JsonObject versions = new com.google.gson.JsonObject();
        versions.add("cmcc", newer);
        // Adds a version entry under the key cmcc, which the next start of the home reads from the
        // server config.
        server.store().config().add("appVersion", versions);
        // The first home is destroyed before a new one starts, so only the new one reacts to the
        // changed config.
        controller.pause().stop().destroy();
        ActivityController<GuidanceByTabActivity> again = Robolectric.buildActivity(GuidanceByTabActivity.class,
                new Intent(app, GuidanceByTabActivity.class).putExtra("isFromLoginKey", true)).setup();
        // the download starts at once (here it finds no file and gives up)
        await(() -> inDialog("软件正在更新...", false));
        again.pause().stop().destroy();
    }

    @Test
    public void backAsksBeforeLeavingAndLeavingStopsThePolling() throws Exception {
        GuidanceByTabActivity home = home();
        // The back key does not leave at once but shows the exit tip.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(inDialog(home.getString(R.string.exit_tip)));
        inDialog(home.getString(R.string.cancel)).performClick();
        // Cancelling closes the dialog and leaves the home running.
        assertFalse(home.isFinishing());

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        inDialog(home.getString(R.string.confirm)).performClick();
        // Confirming finishes the home, and no alarm may remain scheduled afterwards.
        assertTrue(home.isFinishing());
        AlarmManager am = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }
}
