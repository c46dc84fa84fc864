/*
 * Drives issue registration through the real screens under Robolectric: after login, IssueActivity
 * first shows DisputeStaticFragment, and picking a community and then one of its grids in the
 * drawer swaps the content frame to IssueEditFragment. The tests fill that form with a date, a
 * place, a type, a party and an attachment, then submit it and check the issue record in the
 * server store, the local draft database or a later screen. The static helpers (idle, list,
 * choose, press, find, text, input, settle, pickOrg, pickType, openRegisterForm) walk the view
 * trees of dialogs and the activity, and other test classes reuse them. Dialogs, tips and list
 * updates are posted to the main looper, so each tap is followed by idle or an await before
 * anything is asserted.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.widget.AdanceDrawerLayout;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import server.IssueRec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Registering an issue: a leader picks a grid in the organisation drawer of the dispute statistics. */
@RunWith(RobolectricTestRunner.class)
public class IssueRegisterTest extends AppTestSupport {

    /**
     * Runs every task already queued on the main looper without moving the clock. Callers use it
     * after a tap so posted dialogs, tips and adapter changes are applied before they look.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first list in a view tree (a dialog's options). */
    public static ListView list(View v) {
        // Depth-first in child order. The first ListView found wins. A tree without one gives
        // null, which lets choose's wait simply try again.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Taps an organisation in the drawer list, as the user does, and waits for its children. */
    static void pickOrg(final IssueActivity screen, String name) throws Exception {
        // The drawer widget wraps the real ListView, so rows are read from getRefreshableView. The
        // scan keeps the last row whose organisation name equals the argument.
        final ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.left_list)).getRefreshableView();
        int pos = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((Organization) lv.getAdapter().getItem(i)).getOrgName())) pos = i;
        }
        // Clicks the name view inside a freshly built row instead of calling an item click on the
        // list, so whatever listener the adapter puts on that view is the one that runs.
        lv.getAdapter().getView(pos, null, lv).findViewById(R.id.index_org_name).performClick();
        // The list is enabled again once the picked organisation's children have been loaded, so
        // this is the point where the next pick can find them.
        await(() -> lv.isEnabled());
    }

    /** Tips the screens posted are shown before the test ends, not in the next test's set-up. */
    @After
    public void showPendingTips() {
        idle();
    }

    /** Lets the drawer animation run: time passes and the window is drawn, as frames would. */
    static void settle(android.app.Activity a) {
        View decor = a.getWindow().getDecorView();
        // The bitmap is at least 1 by 1 because the decor can still have zero size before layout,
        // and Bitmap.createBitmap rejects a zero width or height.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        // 40 steps of 50 ms move the clock 2 seconds in all, with one draw after each step, so
        // animations driven by time and by frames both finish.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    /** Taps the entry of the dialog on top that shows the label, once it is offered. */
    public static void choose(final String label) throws Exception {
        // A one-slot array lets the lambda hand the list it found back out, since a lambda may
        // only capture effectively final locals.
        final ListView[] options = new ListView[1];
        int pos = await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is searched, and only while it is showing. Otherwise the
            // lambda returns null and the wait goes on.
            options[0] = d == null || !d.isShowing() ? null : list(d.getWindow().getDecorView());
            for (int i = 0; options[0] != null && i < options[0].getAdapter().getCount(); i++) {
                // The row's flattened text only has to contain the label, so the first row holding
                // it wins, for example any row whose text includes 护照.
                if (text(options[0].getAdapter().getView(i, null, options[0])).contains(label)) return i;
            }
            return null;
        });
        // The position doubles as the item id. The idle afterwards lets the dialog's click handler
        // run its posted work.
        options[0].performItemClick(options[0].getAdapter().getView(pos, null, options[0]), pos, pos);
        idle();
    }

    /**
     * Joins the text of every TextView below v, each child's part followed by '|'. A view that is
     * neither a TextView nor a ViewGroup adds an empty string.
     */
    static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(text(((ViewGroup) v).getChildAt(i))).append('|');
        }
        return all.toString();
    }

    /** Taps the button of the dialog on top that reads the label. */
    public static void press(String label) {
        // The last dialog still showing, in the order they were shown, counts as the top one. That
        // is why pickType presses 确定 twice, closing the inner dialog before the outer one.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog top = null;
        for (Dialog d : shown) {
            if (d.isShowing()) top = d;
        }
        View b = find(top.getWindow().getDecorView(), label);
        b.performClick();
        idle();
    }

    static View find(View v, String label) {
        // Hidden and gone subtrees are skipped, so a button with the same label that is not on
        // screen is never picked. Unlike choose, the label must match the text exactly.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Looks up one of the project's InputView fields by id under root. The tests read and write it
     * through getEditText, getText and setText.
     */
    public static InputView input(View root, int id) {
        return (InputView) root.findViewById(id);
    }

    /** A leader opens the dispute statistics and picks a grid in the drawer: the register form. */
    static IssueEditFragment openRegisterForm(IssueActivity screen) throws Exception {
        // The statistics fragment has to be in place before the drawer is used, or the
        // organisation list may not be filled yet.
        await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DisputeStaticFragment);
        AdanceDrawerLayout drawer = (AdanceDrawerLayout) screen.findViewById(R.id.base_layout);
        drawer.openDrawer(Gravity.START);
        // The drawer must finish opening and be drawn before its rows can be found and clicked.
        settle(screen);
        pickOrg(screen, "东街社区");
        // The grid only shows up in the list after the community's children have loaded, which is
        // what pickOrg waits for.
        pickOrg(screen, "东街第一网格");
        drawer.closeDrawer(Gravity.START);
        settle(screen);
        // Closing the drawer after a grid was picked leads to the register form. The lambda looks
        // the fragment up twice and gives null until it is an IssueEditFragment.
        return (IssueEditFragment) await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof IssueEditFragment ? screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) : null);
    }

    /** Picks the type 治安隐患-治安隐患 in the type dialogs, as the user does. */
    static void pickType(View root) throws Exception {
        root.findViewById(R.id.issue_type_select).performClick();
        // Waits until the latest dialog contains the big-type field, meaning the type dialog has
        // opened. Its decor view is then reused for both type fields.
        View types = await(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.issue_bigType) == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView());
        input(types, R.id.issue_bigType).getEditText().performClick();
        choose("治安隐患");
        input(types, R.id.issue_smallType).getEditText().performClick();
        // The small types arrive from the server, so the wait is for the dialog that holds
        // small_type_list.
        ListView small = await(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.small_type_list));
        View first = small.getAdapter().getView(0, null, small);
        assertEquals("治安隐患", ((TextView) first.findViewById(R.id.type_name)).getText().toString());
        // Ticks the checkbox in the first row rather than clicking the row itself.
        first.findViewById(R.id.checkBox).performClick();
        // The first press confirms the small-type dialog and the second confirms the type dialog.
        // The order matters because press always acts on the topmost showing dialog.
        press("确定");
        press("确定");
    }

    @Test
    public void registerAnIssueWithAPartyAndAnAttachment() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        // setup drives the activity through create, start and resume, so its first fragment starts
        // loading straight away.
        org.robolectric.android.controller.ActivityController<IssueActivity> stats = Robolectric.buildActivity(IssueActivity.class).setup();
        final IssueActivity screen = stats.get();
        IssueEditFragment form = openRegisterForm(screen);
        View root = form.getView();
        // The submit icon lives in the action bar's custom view, not in the form fragment.
        View submit = screen.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId);

        // the date from the date dialog, the place typed; the name left empty: the form's own check
        input(root, R.id.issue_time).getEditText().performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button accepts the date the dialog opened with, which is today, as the next
        // assert checks in yyyy-MM-dd form.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(today, input(root, R.id.issue_time).getText());
        input(root, R.id.issue_position).setText("东街12号");
        submit.performClick();
        idle();
        // With the name empty, submitting leaves the form in place and shows the error on the name
        // field.
        assertEquals("请输入事件名称", String.valueOf(input(root, R.id.issue_name).getEditText().getError()));

        input(root, R.id.issue_name).setText("东街路灯损坏");

        // the type: a big type, then one of its small types, from the server
        pickType(root);
        assertEquals("治安隐患-治安隐患", ((TextView) root.findViewById(R.id.tv_type_content)).getText().toString());
        ((InputViewWithMP3Recorder) root.findViewById(R.id.issue_content)).setText("东街12号门前路灯不亮");

        // a party from the party dialog (document type from the server's dictionary)
        root.findViewById(R.id.add_people).performClick();
        idle();
        // getRootView climbs from a field of the party dialog to that dialog's whole tree, where
        // the other fields and the ok button are found.
        View party = ((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView()).findViewById(R.id.papers_type).getRootView();
        input(party, R.id.name).setText("张三");
        input(party, R.id.papers_type).getEditText().performClick();
        choose("护照");
        input(party, R.id.papers_number).setText("E12345678");
        input(party, R.id.contacts).setText("13800000000");
        input(party, R.id.address).setText("东街12号");
        party.findViewById(R.id.ok).performClick();
        idle();

        // a picture from the album
        root.findViewById(R.id.attachment_icon_show).performClick();
        root.findViewById(R.id.attachment_icon_image).performClick();
        choose("从相册选择");
        File picture = new File(app.getCacheDir(), "lamp.jpg");
        // ImageIO writes a real 8 by 8 JPEG in the cache directory, so the attachment points to a
        // file that exists.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // Choosing the album started an activity for a result. Answering it with return_image_path
        // hands the form the picture's path, as the album screen would.
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("return_image_path", new ArrayList<>(Arrays.asList(picture.getPath()))));
        idle();

        submit.performClick();
        // The upload runs asynchronously. The last stored issue is taken, so records left from
        // earlier in the run do not matter.
        await(() -> server.store().issues().size() > 0);
        IssueRec stored = server.store().issues().get(server.store().issues().size() - 1);
        assertEquals("东街路灯损坏", stored.subject());
        assertEquals("6", stored.occurOrgId());
        assertEquals("张三", stored.mainParties().get(0).getAsJsonObject().get("partyName").getAsString());
        assertEquals("lamp.jpg", stored.attachments().get(0).fileName());
        // Exactly one type id goes with the issue, the single small type ticked in pickType.
        assertEquals(1, stored.typeIds().size());

        // the grid's to-do list shows it
        stats.pause();
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final IssueActivity todo = Robolectric.buildActivity(IssueActivity.class).setup().get();
        // Waits until the content frame has a fragment with a view, then returns the inner
        // ListView of its issue list.
        final ListView rows = await(() -> {
            Fragment f = todo.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return f == null || f.getView() == null ? null
                    : ((PullToRefreshListView) f.getView().findViewById(R.id.issue_list)).getRefreshableView();
        });
        // The rows load asynchronously, so the test waits for at least one before reading the
        // first.
        await(() -> IssueListsTest.count(rows) > 0);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("东街路灯损坏", ((TextView) row.findViewById(R.id.issue_title)).getText().toString());
    }

    @Test
    public void changingTheBigTypeAsksForASmallTypeAgain() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        ActivityController<IssueActivity> stats = Robolectric.buildActivity(IssueActivity.class).setup();
        View root = openRegisterForm(stats.get()).getView();
        pickType(root);

        // the type dialog again: another big type, its small types confirmed with none ticked
        root.findViewById(R.id.issue_type_select).performClick();
        View types = await(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.issue_bigType) == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView());
        input(types, R.id.issue_bigType).getEditText().performClick();
        choose("民生服务");
        input(types, R.id.issue_smallType).getEditText().performClick();
        // The small-type list now holds the other big type's small types, with 道路维修 first.
        ListView small = await(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.small_type_list));
        assertEquals("道路维修", ((TextView) small.getAdapter().getView(0, null, small).findViewById(R.id.type_name)).getText().toString());
        // Clearing the tips first makes sure the tip checked next comes from this press.
        ShadowToast.reset();
        press("确定");
        assertEquals(app.getString(R.string.select_small_type), ShadowToast.getTextOfLatestToast());
        // The small-type field is emptied, and the outer dialog stays open because only one press
        // was made.
        assertEquals("", input(types, R.id.issue_smallType).getText());
        assertEquals("治安隐患-治安隐患", ((TextView) root.findViewById(R.id.tv_type_content)).getText().toString());
        stats.pause();
    }

    @Test
    public void saveAsDraftReopenAndSubmit() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        org.robolectric.android.controller.ActivityController<IssueActivity> stats = Robolectric.buildActivity(IssueActivity.class).setup();
        IssueEditFragment form = openRegisterForm(stats.get());
        input(form.getView(), R.id.issue_name).setText("东街垃圾堆放");
        input(form.getView(), R.id.issue_position).setText("东街3号");
        // the date is still missing: the form offers to keep what was entered as a draft
        stats.get().getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        idle();
        // The positive button of the draft offer keeps what was entered as one row in the local
        // issue table.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, new DatabaseOperate(app).getIssue().size());
        stats.pause();

        // the drafts list (module 事件登记) reopens it in the register form
        final IssueOperateActivity drafts = Robolectric.buildActivity(IssueOperateActivity.class).setup().get();
        // The drafts screen is built directly and its list of local drafts is read once it is
        // found.
        final ListView rows = await(() -> (ListView) drafts.findViewById(R.id.draft_list));
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("东街垃圾堆放", ((TextView) row.findViewById(R.id.issue_title)).getText().toString());
        // Tapping the draft row opens the register form in the drafts screen's own content frame.
        row.performClick();
        final IssueEditFragment draft = (IssueEditFragment) await(() -> drafts.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof IssueEditFragment
                ? drafts.getSupportFragmentManager().findFragmentById(R.id.content_frame) : null);
        // The fragment's view may not exist yet right after the swap, so the test waits for it.
        View root = await(() -> draft.getView());
        assertEquals("东街垃圾堆放", input(root, R.id.issue_name).getText());
        assertEquals("东街3号", input(root, R.id.issue_position).getText());

        // Here the date is typed straight into the field instead of going through the date dialog.
        input(root, R.id.issue_time).setText("2026-12-01");
        ((InputViewWithMP3Recorder) root.findViewById(R.id.issue_content)).setText("垃圾堆放多日");
        pickType(root);
        drafts.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        // Exactly one issue reaches the server, the reopened draft.
        await(() -> server.store().issues().size() == 1);
        assertEquals("东街垃圾堆放", server.store().issues().get(0).subject());
        // After a successful submit the draft is deleted from the local database.
        await(() -> new DatabaseOperate(app).getIssue().isEmpty());
    }
}
