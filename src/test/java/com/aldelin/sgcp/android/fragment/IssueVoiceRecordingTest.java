/*
 * Records voice clips into the issue description of the register form through
 * InputViewWithMP3Recorder, reusing IssueRegisterTest's helpers to log in as admin and reach the
 * form. Each recording opens the recorder dialog from the field's icon and clicks its uvMeter
 * view, the first click to record and a second one to stop. The checks cover the field's clip
 * counter, its list of recorders and their files on disk, and, in the first test, the clip's name
 * among the submitted issue's attachments.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;

import com.aldelin.sgcp.android.activity.StatisticsScreensTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.IssueRec;

import java.io.File;

import static com.aldelin.sgcp.android.fragment.IssueRegisterTest.idle;
import static com.aldelin.sgcp.android.fragment.IssueRegisterTest.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recording voice into the issue description: the clip is listed and sent with the issue. */
@RunWith(RobolectricTestRunner.class)
public class IssueVoiceRecordingTest extends AppTestSupport {

    @After
    public void leaveScreens() {
        StatisticsScreensTest.leaveGridScreens();
    }

    @Test
    public void recordedClipIsListedAndStoredWithTheIssue() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        IssueActivity screen = Robolectric.buildActivity(IssueActivity.class).setup().get();
        // openRegisterForm is static, and the new instance only serves to reach it.
        IssueEditFragment form = new IssueRegisterTest().openRegisterForm(screen);
        View root = form.getView();
        input(root, R.id.issue_time).getEditText().performClick();
        idle();
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        input(root, R.id.issue_name).setText("夜间噪音扰民");
        input(root, R.id.issue_position).setText("东街8号");
        IssueRegisterTest.pickType(root);
        InputViewWithMP3Recorder content = (InputViewWithMP3Recorder) root.findViewById(R.id.issue_content);
        content.setText("楼下夜里施工");

        // record: the recorder dialog, record, stop, close
        content.findViewById(R.id.inputrecorder_icon_btn).performClick();
        Dialog recorder = ShadowDialog.getLatestDialog();
        View meter = recorder.getWindow().getDecorView().findViewById(R.id.uvMeter);
        // The first click starts recording and the second one stops it.
        meter.performClick();
        meter.performClick();
        recorder.dismiss();
        idle();
        // The counter next to the field shows how many clips are attached.
        assertEquals("1", ((TextView) content.findViewById(R.id.inputrecoder_num)).getText().toString());
        String clip = content.getRecorders().get(0).getmRecordFile().getName();
        // The clip's file name is the failure message, so a wrong extension shows up in the
        // report.
        assertTrue(clip, clip.endsWith(".mp3"));

        screen.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        await(() -> server.store().issues().size() > 0);
        IssueRec stored = server.store().issues().get(server.store().issues().size() - 1);
        assertEquals("夜间噪音扰民", stored.subject());
        boolean sent = false;
        for (int i = 0; i < stored.attachments().size(); i++) {
            // Any attachment may be the clip, because the issue can carry other files as well and
            // their order is not fixed.
            sent |= clip.equals(stored.attachments().get(i).fileName());
        }
        assertTrue(sent);
    }

    @Test
    public void clipStillRecordingWhenTheRecorderIsClosedIsKept() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        IssueActivity screen = Robolectric.buildActivity(IssueActivity.class).setup().get();
        View root = new IssueRegisterTest().openRegisterForm(screen).getView();
        InputViewWithMP3Recorder content = (InputViewWithMP3Recorder) root.findViewById(R.id.issue_content);

        // record, then close the recorder without pressing stop
        content.findViewById(R.id.inputrecorder_icon_btn).performClick();
        Dialog recorder = ShadowDialog.getLatestDialog();
        // A single click starts recording, and the dialog is closed while recording still runs.
        recorder.getWindow().getDecorView().findViewById(R.id.uvMeter).performClick();
        recorder.dismiss();
        idle();
        assertEquals("1", ((TextView) content.findViewById(R.id.inputrecoder_num)).getText().toString());
    }

    @Test
    public void removingTheSecondOfTwoClipsRemovesThatClip() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        IssueActivity screen = Robolectric.buildActivity(IssueActivity.class).setup().get();
        View root = new IssueRegisterTest().openRegisterForm(screen).getView();
        InputViewWithMP3Recorder content = (InputViewWithMP3Recorder) root.findViewById(R.id.issue_content);
        // Records two clips, each through a new recorder dialog, with a start click and a stop
        // click.
        for (int i = 0; i < 2; i++) {
            content.findViewById(R.id.inputrecorder_icon_btn).performClick();
            View meter = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.uvMeter);
            meter.performClick();
            meter.performClick();
            idle();
        }
        File first = content.getRecorders().get(0).getmRecordFile();
        File second = content.getRecorders().get(1).getmRecordFile();

        // the second row's more icon, then 移除 in its dialog
        ListView rows = (ListView) content.findViewById(R.id.inputrecorder_list);
        // Counts the laid-out rows of the field's clip list, one per clip.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).findViewById(R.id.audio_more_icon).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.recorder_remove).performClick();
        idle();
        assertEquals(1, content.getRecorders().size());
        assertEquals(first, content.getRecorders().get(0).getmRecordFile());
        // Removing a clip deletes only its own file: the first file stays on disk and the second
        // is gone.
        assertTrue(first.exists());
        assertFalse(second.exists());
        assertEquals("1", ((TextView) content.findViewById(R.id.inputrecoder_num)).getText().toString());
    }
}
