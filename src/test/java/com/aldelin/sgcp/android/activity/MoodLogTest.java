/*
 * Exercises the mood log screens against the test server's store. An own log is added after a
 * failed title check, then edited and viewed read-only; a log seeded for a grid user is commented
 * on by an administrator and its comments are read back; and the own list and its title search are
 * checked. The server's moodLogs and comments lists are both where data is seeded and where
 * results are read, and await polls them because submits finish asynchronously. The helpers read
 * the action bar's custom view and the fragment in content_frame, idling the main looper first so
 * pending transactions have run.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.android.fragment.MoodLogEditFragment;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.aldelin.sgcp.android.activity.ServiceTeamTest.listRow;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.openModule;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mood logs (民情日志, A11): add with its check, edit, view; sub-level list, comment, comments read back. */
@RunWith(RobolectricTestRunner.class)
public class MoodLogTest extends AppTestSupport {

    /**
     * Linear scan of the server's stored logs for an exact title match; returning null lets await
     * keep polling until the log appears.
     */
    private JsonObject log(String title) {
        for (JsonObject l : server.store().moodLogs()) {
            if (title.equals(l.get("title").getAsString())) {
                return l;
            }
        }
        return null;
    }

    private static InputView input(MoodLogActivity a, int id) {
        return (InputView) a.findViewById(id);
    }

    private static View bar(MoodLogActivity a, int id) {
        return a.getSupportActionBar().getCustomView().findViewById(id);
    }

    private static Fragment shown(MoodLogActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void ownLogIsAddedEditedAndViewed() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final MoodLogActivity logs = openModule(MoodLogActivity.class, "民情日志");
        bar(logs, R.id.moodlog_addId).performClick();
        assertTrue(shown(logs) instanceof MoodLogEditFragment);
        InputViewWithMP3Recorder content = (InputViewWithMP3Recorder) logs.findViewById(R.id.moodlog_content);
        content.setText("东街路灯坏了三盏");
        // the content box spans the form's row, not just its title
        assertTrue(content.findViewById(R.id.inputrecorder_edittext).getWidth() > content.getWidth() * 3 / 4);
        // In the editor the bar's search button acts as submit; pressed with an empty title, it
        // must put the error on the title field.
        bar(logs, R.id.moodlog_searchId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入标题", input(logs, R.id.moodlog_title).getEditText().getError().toString());
        input(logs, R.id.moodlog_title).setText("路灯损坏");
        input(logs, R.id.moodlog_address).setText("东街12号");
        bar(logs, R.id.moodlog_searchId).performClick();
        // The submitted log must carry the typed content and orgId 6, the same orgId the seeds
        // below give grid01's logs.
        JsonObject added = await(() -> log("路灯损坏"));
        assertEquals("东街路灯坏了三盏", added.get("contents").getAsString());
        assertEquals("6", added.get("orgId").getAsString());

        // edit from the row's button
        listRow(logs, "路灯损坏").findViewById(R.id.moodlog_edit).performClick();
        // The editor fills asynchronously and its field may not exist yet, hence the null check
        // inside the wait.
        await(() -> input(logs, R.id.moodlog_address) != null && "东街12号".equals(input(logs, R.id.moodlog_address).getText()));
        input(logs, R.id.moodlog_address).setText("东街14号");
        bar(logs, R.id.moodlog_searchId).performClick();
        await(() -> "东街14号".equals(log("路灯损坏").get("address").getAsString()));
        // Editing must update the stored log in place, leaving a single log.
        assertEquals(1, server.store().moodLogs().size());

        // view: filled, read-only, no submit
        listRow(logs, "路灯损坏").findViewById(R.id.moodlog_item_bg).performClick();
        await(() -> input(logs, R.id.moodlog_address) != null && "东街14号".equals(input(logs, R.id.moodlog_address).getText()));
        // Viewing reuses the form but disables its fields and hides the submit button.
        assertFalse(input(logs, R.id.moodlog_title).isEnabled());
        assertEquals(View.GONE, bar(logs, R.id.moodlog_searchId).getVisibility());
    }

    @Test
    public void subLevelLogIsCommentedAndItsCommentsRead() throws Exception {
        // Seeded as grid01's log in org 6, then read after logging in as admin, where it appears
        // under spinner position 2; position 1 later shows the admin's own comments.
        JsonObject mine = new JsonObject();
        mine.addProperty("id", "501");
        mine.addProperty("title", "井盖缺失");
        mine.addProperty("contents", "西侧井盖缺失");
        mine.addProperty("address", "东街3号");
        mine.addProperty("belonger", "网格员一");
        mine.addProperty("publishDate", "2026-12-01");
        mine.addProperty("createUser", "grid01");
        mine.addProperty("orgId", "6");
        server.store().moodLogs().add(mine);
        loginWithPassword(startLogin(), "admin", "admin123");
        Moudle moudle = new Moudle();
        moudle.setName("民情日志");
        moudle.setClass(MoodLogActivity.class);
        ActivityController<MoodLogActivity> controller = Robolectric.buildActivity(MoodLogActivity.class,
                new Intent(app, MoodLogActivity.class).putExtra("moudle", moudle).putExtra("name", "民情日志")).setup();
        final MoodLogActivity logs = controller.get();
        ((android.widget.Spinner) bar(logs, R.id.moodlog_spinner)).setSelection(2);
        View row = listRow(logs, "井盖缺失");
        // With no comments yet, the row shows the no-comment label.
        assertEquals("暂无点评", ((android.widget.TextView) row.findViewById(R.id.moodlog_comment_num)).getText().toString());

        // comment
        row.findViewById(R.id.moodlog_comment).performClick();
        Intent comment = shadowOf(logs).getNextStartedActivity();
        // The comment screen is started with the log's id as logId and is built from that same
        // intent.
        assertEquals("501", comment.getStringExtra("logId"));
        final MoodCommentActivity write = Robolectric.buildActivity(MoodCommentActivity.class, comment).setup().get();
        assertEquals("井盖缺失", ((android.widget.TextView) write.findViewById(R.id.moodcomment_title)).getText().toString());
        write.findViewById(R.id.moodcomment_send).performClick();
        // Sending with an empty box must leave the server's comments untouched.
        assertEquals(0, server.store().comments().size());
        type(write, R.id.moodcomment_edittext, "请尽快联系市政");
        write.findViewById(R.id.moodcomment_send).performClick();
        // A successful send finishes the comment screen.
        await(() -> write.isFinishing());
        assertEquals("请尽快联系市政", server.store().comments().get(0).get("comments").getAsString());

        // back on the list (it reloads) the row shows the comment; its comments open in the detail screen
        controller.pause().resume();
        shows(logs, "共1条点评");
        listRow(logs, "井盖缺失").findViewById(R.id.moodlog_comment_view_layout).performClick();
        Intent detail = shadowOf(logs).getNextStartedActivity();
        // The list is paused while the detail screen is up and resumed after that screen finishes
        // through its bar button.
        controller.pause();
        MoodLogCommDetailActivity comments = Robolectric.buildActivity(MoodLogCommDetailActivity.class, detail).setup().get();
        shows(comments, "请尽快联系市政");
        shows(comments, "张建国");
        comments.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_searchId).performClick();
        assertTrue(comments.isFinishing());
        controller.resume();

        // my comments list shows the comment under the log's title
        ((android.widget.Spinner) bar(logs, R.id.moodlog_spinner)).setSelection(1);
        shows(logs, "请尽快联系市政");
    }

    /**
     * Adds a minimal log for the given user and organisation to the server store, with contents
     * derived from the title.
     */
    private JsonObject seed(String id, String title, String user, String org) {
        JsonObject l = new JsonObject();
        l.addProperty("id", id);
        l.addProperty("title", title);
        l.addProperty("contents", title + "的情况");
        l.addProperty("publishDate", "2026-12-01");
        l.addProperty("createUser", user);
        l.addProperty("orgId", org);
        server.store().moodLogs().add(l);
        return l;
    }

    @Test
    public void ownListShowsOnlyMineAndSearchFiltersByTitle() throws Exception {
        seed("701", "路灯损坏", "grid01", "6");
        seed("702", "井盖缺失", "grid01", "6");
        seed("703", "道路积水", "grid02", "7");
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final MoodLogActivity logs = openModule(MoodLogActivity.class, "民情日志");
        shows(logs, "路灯损坏");
        shows(logs, "井盖缺失");
        // A log from another user and organisation must be absent from the own list.
        assertEquals(null, ServiceTeamTest.text(logs.getWindow().getDecorView(), "道路积水"));
        bar(logs, R.id.moodlog_searchId).performClick();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((InputView) dialog.findViewById(R.id.dialog_moodlog_title)).setText("井盖");
        dialog.findViewById(R.id.ok).performClick();
        // After OK, each poll lays out the list again, until the non-matching title is gone and
        // the one containing the entered text remains.
        await(() -> {
            ServiceTeamTest.layout(logs);
            View root = logs.getWindow().getDecorView();
            return ServiceTeamTest.text(root, "路灯损坏") == null && ServiceTeamTest.text(root, "井盖缺失") != null;
        });
    }
}
