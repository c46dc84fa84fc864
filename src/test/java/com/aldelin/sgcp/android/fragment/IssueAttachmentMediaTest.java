/*
 * Opens the issue register form as the admin and exercises its attachment bar. One test has the
 * form start a video capture, returns a result, and follows the strip's first item into
 * PlayVideoActivity. The other writes a PDF to external storage, fills the form, picks the file in
 * the browse dialog and checks the issue the server stores. openForm sets the screen field that
 * both tests then use for started activities and the action bar.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.android.activity.PlayVideoActivity;
import com.aldelin.sgcp.android.activity.StatisticsScreensTest;
import com.aldelin.sgcp.widget.HorizontalListView;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.IssueRec;

import static com.aldelin.sgcp.android.fragment.IssueRegisterTest.idle;
import static com.aldelin.sgcp.android.fragment.IssueRegisterTest.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The issue form's attachment bar: a captured video plays; a file browsed on the card is sent with the issue. */
@RunWith(RobolectricTestRunner.class)
public class IssueAttachmentMediaTest extends AppTestSupport {

    @After
    public void leaveScreens() {
        // Calls the shared leaveGridScreens() helper after each test, whether the test passed or
        // failed.
        StatisticsScreensTest.leaveGridScreens();
    }

    /**
     * Set by openForm() and null until then.
     */
    private IssueActivity screen;

    private View openForm() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        screen = Robolectric.buildActivity(IssueActivity.class).setup().get();
        // The register form comes from IssueRegisterTest's own helper, and attachment_icon_show is
        // tapped before any icon of the bar is used.
        View root = new IssueRegisterTest().openRegisterForm(screen).getView();
        root.findViewById(R.id.attachment_icon_show).performClick();
        return root;
    }

    private static View item(View root, int position) {
        HorizontalListView strip = (HorizontalListView) root.findViewById(R.id.attachment_list);
        // Builds a fresh view for the position with no view to reuse; it is not the view on
        // screen, but it carries the same content and serves for clicks and text checks.
        return strip.getAdapter().getView(position, null, strip);
    }

    @Test
    public void capturedVideoPlaysFromTheAttachmentStrip() throws Exception {
        View root = openForm();
        root.findViewById(R.id.attachment_icon_video).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // the camera app writes the clip where the form asked
        String wanted = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString();
        // The form asks the camera to write to an .mp4 file through EXTRA_OUTPUT.
        assertTrue(wanted, wanted.endsWith(".mp4"));
        // Delivers RESULT_OK back to the screen as the camera would; the test itself writes no
        // clip.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        idle();
        // The attachment counter must show one item after the result.
        assertEquals("附件(1)", ((TextView) root.findViewById(R.id.attachment_num_text)).getText().toString());

        HorizontalListView strip = (HorizontalListView) root.findViewById(R.id.attachment_list);
        strip.performItemClick(item(root, 0), 0, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        String path = play.getStringExtra("path");
        // The path handed to the player must end in .mp4 and exist on disk.
        assertTrue(path, path.endsWith(".mp4") && new File(path).exists());

        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        // A player given a usable path stays open and plays it.
        assertFalse(player.isFinishing());
        VideoView video = (VideoView) player.findViewById(R.id.play_video_view);
        assertEquals(path, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }

    @Test
    public void browsedFileIsAttachedAndStoredWithTheIssue() throws Exception {
        // Written before the form opens so the file browser lists it from the external storage
        // root.
        File report = new File(Environment.getExternalStorageDirectory(), "巡查报告.pdf");
        Files.write(report.toPath(), "%PDF-1.4 report".getBytes("UTF-8"));
        View root = openForm();
        // Tapping the time field opens a date dialog, and accepting its preset date fills the
        // issue time.
        input(root, R.id.issue_time).getEditText().performClick();
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        input(root, R.id.issue_name).setText("东街消防通道堵塞");
        input(root, R.id.issue_position).setText("东街5号");
        IssueRegisterTest.pickType(root);
        ((InputViewWithMP3Recorder) root.findViewById(R.id.issue_content)).setText("通道堆满杂物");

        // the file choice: the card's files, tap the report, close the dialog
        root.findViewById(R.id.attachment_icon_file).performClick();
        idle();
        Dialog browser = ShadowDialog.getLatestDialog();
        ListView files = (ListView) browser.findViewById(R.id.unselected_listview);
        // Items are File objects compared by path; if none matches, pos stays -1, and if several
        // match, the last one wins.
        int pos = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (report.equals(files.getAdapter().getItem(i))) pos = i;
        }
        // Clicking a row moves the file into the selected list that is checked next.
        files.getAdapter().getView(pos, null, files).performClick();
        ListView chosen = (ListView) browser.findViewById(R.id.selected_listview);
        assertEquals(1, chosen.getAdapter().getCount());
        assertEquals("巡查报告.pdf", ((TextView) chosen.getAdapter().getView(0, null, chosen)).getText().toString());
        // Closing the dialog hands the selection to the form's attachment strip.
        browser.findViewById(R.id.dialog_title_close_icon).performClick();
        idle();
        assertEquals("附件(1)", ((TextView) root.findViewById(R.id.attachment_num_text)).getText().toString());
        assertEquals("巡查报告.pdf", ((TextView) item(root, 0).findViewById(R.id.attachment_item_name)).getText().toString());

        screen.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        await(() -> server.store().issues().size() > 0);
        // The newest issue is taken to be the last one in the store's list.
        IssueRec stored = server.store().issues().get(server.store().issues().size() - 1);
        assertEquals("东街消防通道堵塞", stored.subject());
        assertEquals("巡查报告.pdf", stored.attachments().get(0).fileName());
    }
}
