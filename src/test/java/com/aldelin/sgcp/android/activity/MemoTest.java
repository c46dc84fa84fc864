/*
 * Drives the memo screens end to end under Robolectric. A memo is written with a picture and a
 * voice note, saved to the local table that MemoDbOperate reads, listed, reopened and deleted, and
 * the home-screen widget and the shortcut setting are also exercised. After each step that posts
 * work to the main thread, the test idles the main looper, and it polls asynchronous results with
 * await, so assertions run only once the screen has settled. The dialog helpers act on whichever
 * dialog ShadowDialog recorded last, so the dialog under test must be the one most recently shown.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.MemoSettingFragment;
import com.aldelin.sgcp.android.service.MemoRemoteService;
import com.aldelin.sgcp.bean.Memo;
import com.aldelin.sgcp.util.database.MemoDbOperate;
import com.aldelin.sgcp.widget.appwidget.WidgetMemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.widget.RemoteViewsService;

import static com.aldelin.sgcp.android.activity.ServiceTeamTest.layout;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.openModule;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.shows;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local memo book (备忘录) and its home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class MemoTest extends AppTestSupport {

    /** The dialog on top, once shown. */
    private static View dialog() throws Exception {
        // Polls until the most recently created dialog is showing; returning null keeps await
        // waiting, so a dismissed or not-yet-shown dialog is never handed back.
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
        });
    }

    /**
     * Clicks the view with the given label in the latest dialog. A label inside a ListView row is
     * clicked the way the list clicks it: the loop climbs to the view just below the ListView and
     * calls performItemClick, passing its position also as the id, which fires the list's item
     * listener. Any other label gets performClick.
     */
    public static void tapInDialog(String label) throws Exception {
        View shown = dialog();
        View item = text(shown, label);
        View row = item;
        while (row.getParent() instanceof View && !(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        // If the climb reached the window root without meeting a ListView, the label is not inside
        // a list row.
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            int p = list.getPositionForView(row);
            list.performItemClick(row, p, p);
        } else {
            item.performClick();
        }
        // Runs the handlers the click posted, so the caller sees their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a 40 by 30 PNG into the app's cache directory and returns it, giving the memo screen
     * a real, decodable image file to pick.
     */
    private File photo() throws Exception {
        File f = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Sends the broadcast PendingIntent the widget made for this action, as the launcher does on a tap. */
    private void tap(String action) throws Exception {
        // FLAG_NO_CREATE returns only an existing PendingIntent for this action with request code
        // 0, so this finds the one the widget registered; if none exists, held is null and send
        // throws, failing the test.
        PendingIntent held = PendingIntent.getBroadcast(app, 0, new Intent(action),
                PendingIntent.FLAG_NO_CREATE);
        held.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void memoIsWrittenListedOpenedAndDeleted() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final MemoActivity memo = openModule(MemoActivity.class, "备忘录");
        // The add menu item opens an empty editor; idling lets its fragment transaction finish
        // before its fields are looked up.
        shadowOf(memo).clickMenuItem(R.id.memo_menu_add);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) memo.findViewById(R.id.memo_title)).setText("周例会");
        ((EditText) memo.findViewById(R.id.memo_content)).setText("带上台账");

        // a photo from the album
        shadowOf(memo).clickMenuItem(R.id.memo_add_image);
        // Choosing the album option must start ImageScanActivity; the test then hands back that
        // screen's result itself, with one picked path under return_image_path.
        tapInDialog("从相册选择");
        Intent album = shadowOf(memo).getNextStartedActivity();
        assertEquals(ImageScanActivity.class.getName(), album.getComponent().getClassName());
        File photo = photo();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getAbsolutePath());
        shadowOf(memo).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("return_image_path", picked));
        final EditText content = (EditText) memo.findViewById(R.id.memo_content);
        // The picked image reaches the content text asynchronously, so the test waits for its path
        // to appear there.
        await(() -> content.getText().toString().contains(photo.getAbsolutePath()));

        // a voice note: record, then stop
        shadowOf(memo).clickMenuItem(R.id.memo_add_voice);
        View recorder = dialog();
        // The first click on the meter starts a recording and the second stops it; once laid out,
        // the recordings list under the editor must hold one entry.
        recorder.findViewById(R.id.uvMeter).performClick();
        recorder.findViewById(R.id.uvMeter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        layout(memo);
        final ListView recordings = (ListView) memo.findViewById(R.id.memo_listview);
        assertEquals(1, recordings.getCount());

        // Saving must write exactly one row with both the image and audio flags at 1; the audio
        // path field is split on ';', and its first path must be an existing file.
        shadowOf(memo).clickMenuItem(R.id.memo_complete);
        shadowOf(Looper.getMainLooper()).idle();
        List<Memo> stored = new MemoDbOperate(app).query();
        assertEquals(1, stored.size());
        Memo saved = stored.get(0);
        assertEquals("周例会", saved.getTitle());
        assertEquals(1, saved.getHasImage());
        assertEquals(1, saved.getHasAudio());
        assertTrue(new File(saved.getAudioPath().split(";")[0]).exists());

        // listed, with its day and both marks
        View title = shows(memo, "周例会");
        // The title's parent is taken as the list row, which also holds the date text and the
        // audio and image marks.
        View row = (View) title.getParent();
        assertEquals(saved.getDate(), ((TextView) row.findViewById(R.id.memo_list_date)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.memo_list_audio).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.memo_list_image).getVisibility());

        // opened: the text, the picture and the recording come back
        ListView list = (ListView) row.getParent();
        // Clicking the row with the stored id as item id reopens the memo; the content fills in
        // asynchronously, hence the wait, while the title and recordings are checked directly.
        list.performItemClick(row, 0, saved.getId());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("周例会", ((EditText) memo.findViewById(R.id.memo_title)).getText().toString());
        await(() -> ((EditText) memo.findViewById(R.id.memo_content)).getText().toString().contains(photo.getAbsolutePath()));
        assertEquals(1, ((ListView) memo.findViewById(R.id.memo_listview)).getCount());

        // deleted with a long press
        memo.getSupportFragmentManager().popBackStackImmediate();
        row = (View) shows(memo, "周例会").getParent();
        list = (ListView) row.getParent();
        // The long-click listener is called directly, then the confirm button of the dialog it
        // opens is tapped; afterwards both the table and the list adapter must be empty.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, saved.getId());
        tapInDialog(memo.getString(R.string.confirm));
        assertTrue(new MemoDbOperate(app).query().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void pictureThatLoadsLateKeepsItsPlaceBetweenTheText() throws Exception {
        // stored as the memo screen saves it; the picture was never loaded, so it arrives later
        final File photo = photo();
        // The editor text and the saved content must both equal this string exactly, delimiters
        // and line breaks included, so a picture that loads late must not move or drop any of it.
        String text = "先看表\n#;##" + photo.getAbsolutePath() + "#;##\n再抄数";
        Memo stored = new Memo();
        stored.setTitle("巡检");
        stored.setContent(text);
        // The row is inserted before login, and the id that insert returns is used as the item id
        // when the row is clicked.
        long id = new MemoDbOperate(app).insert(stored);
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final MemoActivity memo = openModule(MemoActivity.class, "备忘录");
        View row = (View) shows(memo, "巡检").getParent();
        ((ListView) row.getParent()).performItemClick(row, 0, id);
        shadowOf(Looper.getMainLooper()).idle();
        final EditText content = (EditText) memo.findViewById(R.id.memo_content);
        await(() -> content.getText().toString().contains(photo.getAbsolutePath()));
        assertEquals(text, content.getText().toString());

        // Saving with no edits must write the text back unchanged.
        shadowOf(memo).clickMenuItem(R.id.memo_complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, new MemoDbOperate(app).query().get(0).getContent());
    }

    @Test
    public void voiceNoteStillRecordingWhenTheRecorderIsClosedIsKept() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final MemoActivity memo = openModule(MemoActivity.class, "备忘录");
        shadowOf(memo).clickMenuItem(R.id.memo_menu_add);
        shadowOf(Looper.getMainLooper()).idle();

        // record, then close the recorder without pressing stop
        shadowOf(memo).clickMenuItem(R.id.memo_add_voice);
        // Only one click here, so the recorder is still running when its dialog is dismissed; the
        // recording must still end up as one list entry.
        dialog().findViewById(R.id.uvMeter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        layout(memo);
        assertEquals(1, ((ListView) memo.findViewById(R.id.memo_listview)).getCount());
    }

    @Test
    public void widgetListsMemosAndItsButtonsOpenTheMemoScreens() throws Exception {
        Memo memo = new Memo();
        memo.setTitle("交电费");
        memo.setContent("月底前");
        new MemoDbOperate(app).insert(memo);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // ShadowAppWidgetManager creates the widget from the WidgetMemo provider and this layout
        // and renders its views, so the photo button's visibility is read from the rendered
        // layout.
        int id = widgets.createWidget(WidgetMemo.class, R.layout.appwidget_memo_layout);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.appwidget_photo_btn).getVisibility());

        // the rows come from the memo table
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(MemoRemoteService.class)
                .onGetViewFactory(new Intent(app, MemoRemoteService.class));
        // The factory is given onCreate before getCount; the one inserted memo must give one row,
        // whose RemoteViews are inflated with apply so the title text can be read.
        rows.onCreate();
        assertEquals(1, rows.getCount());
        View first = rows.getViewAt(0).apply(app, null);
        assertEquals("交电费", ((TextView) first.findViewById(R.id.memo_item_widget)).getText().toString());

        // the launcher sends what the widget's buttons hold
        tap("com.aldelin.sgcp.memolist.IMAGE_BTN_ACTION");
        // The image button's broadcast must start MemoActivity with IS_FROM_IMAGE_BTN set; the
        // started intent is read from the application's shadow, not from an activity's.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MemoActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(WidgetMemo.IS_FROM_IMAGE_BTN, false));
        // the memo screen opens with the picture choice already up
        MemoActivity fromWidget = Robolectric.buildActivity(MemoActivity.class, opened).setup().get();
        // Building the activity from that intent must bring up the picture choice dialog at once.
        assertTrue(text(dialog(), "从相册选择") != null);
        // a memo written there is stored as a new one
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) fromWidget.findViewById(R.id.memo_title)).setText("缴水费");
        ((EditText) fromWidget.findViewById(R.id.memo_content)).setText("周五前");
        // Saving after the dialog is dismissed adds a second row beside the memo inserted at the
        // start.
        shadowOf(fromWidget).clickMenuItem(R.id.memo_complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, new MemoDbOperate(app).query().size());

        tap("com.aldelin.sgcp.memolist.VIEW_ACTION");
        opened = shadowOf(app).getNextStartedActivity();
        // The default of -1 would show only if the extra were missing, so this checks that the
        // view action carries MEMO_ID as -2.
        assertEquals(-2, opened.getIntExtra(WidgetMemo.MEMO_ID, -1));
    }

    @Test
    public void shortcutSwitchAsksTheLauncherAndRemembers() throws Exception {
        // Nothing in the program hosts the memo settings, so a bare activity does.
        android.support.v7.app.AppCompatActivity host =
                Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its switch can be found right away.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MemoSettingFragment()).commitNow();
        ((android.widget.CompoundButton) host.findViewById(R.id.memo_is_open)).setChecked(true);
        // Checking the switch must make an install-shortcut intent the last broadcast, with a
        // shortcut intent that targets MemoActivity, and must set memo_shortcut_exist in the
        // sgcp_sp_name preferences.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MemoActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(app.getSharedPreferences("sgcp_sp_name", android.content.Context.MODE_PRIVATE)
                .getBoolean("memo_shortcut_exist", false));

        ((android.widget.CompoundButton) host.findViewById(R.id.memo_is_open)).setChecked(false);
        sent = shadowOf(app).getBroadcastIntents();
        // Unchecking must make the uninstall-shortcut intent the last broadcast.
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(sent.size() - 1).getAction());
    }
}
