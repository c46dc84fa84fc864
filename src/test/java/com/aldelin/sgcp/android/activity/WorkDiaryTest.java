/*
 * Robolectric tests for WorkDiaryActivity, opened as a module through ServiceTeamTest.openModule.
 * Actions go through the action bar's custom buttons and the list rows' buttons. Results are
 * checked against the server store's work diary records. diary() looks a record up by its content
 * and returns null while it is missing, so await keeps polling until the app's request lands.
 * firstButton walks a view tree depth first to press the confirmation dialog's button. The filter
 * test seeds a record under org 6 and checks that the organisation spinner shows or hides it.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.aldelin.sgcp.android.activity.ServiceTeamTest.listRow;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.openModule;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Work diary (工作日志, A12): add with its check, edit, view, delete; the list filter. */
@RunWith(RobolectricTestRunner.class)
public class WorkDiaryTest extends AppTestSupport {

    private JsonObject diary(String content) {
        // Returns the first record whose workContent equals the text. The lookup is exact and
        // case-sensitive.
        for (JsonObject d : server.store().workDiaries()) {
            if (content.equals(d.get("workContent").getAsString())) {
                return d;
            }
        }
        return null;
    }

    private static InputView input(WorkDiaryActivity a, int id) {
        return (InputView) a.findViewById(id);
    }

    private static View bar(WorkDiaryActivity a, int id) {
        // The add and search buttons sit in the action bar's custom view, not in the content
        // layout.
        return a.getSupportActionBar().getCustomView().findViewById(id);
    }

    /**
     * Depth-first, in child index order: a Button matches itself, and any other ViewGroup is
     * searched child by child. Returns null if the tree holds no Button.
     */
    private static Button firstButton(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                Button b = firstButton(((android.view.ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void diaryIsAddedEditedViewedAndDeleted() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        final WorkDiaryActivity diaries = openModule(WorkDiaryActivity.class, "工作日志");
        // The first tap on add opens the empty form. Later taps on the same button submit it.
        bar(diaries, R.id.imgbtn_actionbar_add).performClick();
        // Waits until the form's person field exists before reading it.
        await(() -> input(diaries, R.id.inputview_workdiary_person));
        // The person field is filled in by the app with the logged-in user's name.
        assertEquals("张建国", input(diaries, R.id.inputview_workdiary_person).getText());
        // The content is still empty, so submitting only raises the prompt toast and stores
        // nothing.
        bar(diaries, R.id.imgbtn_actionbar_add).performClick();
        assertEquals("请输入内容", await(ShadowToast::getTextOfLatestToast));
        input(diaries, R.id.inputview_workdiary_position).setText("城关镇政府");
        ((InputViewWithMP3Recorder) diaries.findViewById(R.id.input_workdiary_content)).setText("走访东街社区");
        bar(diaries, R.id.imgbtn_actionbar_add).performClick();
        // Waits until the submitted diary reaches the store, then returns it.
        JsonObject added = await(() -> diary("走访东街社区"));
        assertEquals("城关镇政府", added.get("workPlace").getAsString());
        // orgId is not entered on the form; the app sets it on the stored record.
        assertEquals("2", added.get("orgId").getAsString());

        // edit
        listRow(diaries, "走访东街社区").findViewById(R.id.selecttv_workdiary_edit).performClick();
        // Waits until the edit form is shown and prefilled with the stored place.
        await(() -> input(diaries, R.id.inputview_workdiary_position) != null
                && "城关镇政府".equals(input(diaries, R.id.inputview_workdiary_position).getText()));
        input(diaries, R.id.inputview_workdiary_position).setText("东街社区");
        bar(diaries, R.id.imgbtn_actionbar_add).performClick();
        await(() -> "东街社区".equals(diary("走访东街社区").get("workPlace").getAsString()));
        // The edit replaces the record in place; it still holds one diary, not a second one.
        assertEquals(1, server.store().workDiaries().size());

        // view: read-only, no submit
        listRow(diaries, "走访东街社区").findViewById(R.id.ll_item_bg).performClick();
        await(() -> input(diaries, R.id.inputview_workdiary_position) != null
                && "东街社区".equals(input(diaries, R.id.inputview_workdiary_position).getText()));
        // In view mode the fields are disabled.
        assertFalse(input(diaries, R.id.inputview_workdiary_position).isEnabled());
        assertEquals(View.GONE, bar(diaries, R.id.imgbtn_actionbar_add).getVisibility());
        // Draining the looper after the search button lets the screen settle before the list row
        // is used again.
        bar(diaries, R.id.imgbtn_actionbar_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // delete after the confirmation
        listRow(diaries, "走访东街社区").findViewById(R.id.selecttv_workdiary_delete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Presses the first Button in the dialog's view tree, so the test relies on that being the
        // confirming button.
        firstButton(d.getWindow().getDecorView()).performClick();
        // Waits until the delete request has emptied the store.
        await(() -> server.store().workDiaries().isEmpty());
    }

    @Test
    public void filterChoosesTheOrganisationsListed() throws Exception {
        // Seeded before login, so the list request after opening already finds this diary under
        // org 6.
        JsonObject grid = new JsonObject();
        grid.addProperty("id", "601");
        grid.addProperty("workUserName", "网格员一");
        grid.addProperty("workTime", "2026-12-02");
        grid.addProperty("workContent", "巡查东街");
        grid.addProperty("orgId", "6");
        server.store().workDiaries().add(grid);
        loginWithPassword(startLogin(), "admin", "admin123");
        final WorkDiaryActivity diaries = openModule(WorkDiaryActivity.class, "工作日志");
        ((Spinner) bar(diaries, R.id.spinner)).setSelection(1);
        shows(diaries, "巡查东街");
        ((Spinner) bar(diaries, R.id.spinner)).setSelection(0);
        // Each poll lays the screen out again before searching its text, so rows removed by the
        // refresh are gone from the tree.
        await(() -> {
            ServiceTeamTest.layout(diaries);
            return ServiceTeamTest.text(diaries.getWindow().getDecorView(), "巡查东街") == null;
        });
        // Waits half a second and checks again, so a late reply that put the row back would still
        // fail the test.
        Thread.sleep(500);
        ServiceTeamTest.layout(diaries);
        assertEquals(null, ServiceTeamTest.text(diaries.getWindow().getDecorView(), "巡查东街"));
    }
}
