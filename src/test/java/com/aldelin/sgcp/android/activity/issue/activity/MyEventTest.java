/*
 * Exercises a grid account's clue screens: the list, the add/edit/view form, the timeline and the
 * evaluation screen, each checked against the server store's myEvents. Clues are either entered
 * through the form or seeded by reported() through a separate server session before the app logs
 * in as grid01. Tests go from screen to screen by capturing the Intent a tap starts and building
 * the next activity from it, pausing the one they left. Dialog and input helpers come from
 * IssueRegisterTest, and the session and row counting from IssueListsTest. Server-side and adapter
 * changes are waited for with await, since requests finish in the background.
 */
package com.aldelin.sgcp.android.activity.issue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.ServiceTeamTest;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.android.fragment.IssueListsTest;
import com.aldelin.sgcp.android.service.messagePolling.DzForegroundService;
import com.aldelin.sgcp.android.fragment.IssueRegisterTest;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.aldelin.sgcp.android.fragment.IssueRegisterTest.idle;
import static com.aldelin.sgcp.android.fragment.IssueRegisterTest.input;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My events (grid clues) from the list a grid account opens. */
@RunWith(RobolectricTestRunner.class)
public class MyEventTest extends AppTestSupport {

    /**
     * Runs the main looper once more after each test so tasks still queued, such as toasts, run
     * before teardown.
     */
    @After
    public void showPendingTips() {
        idle();
    }

    /** The platform's geocoder, which names the street of a fix. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address street = new Address(Locale.CHINA);
            street.setAddressLine(0, "东街12号");
            return Collections.singletonList(street);
        }
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void addAnEventAndFindItInTheList() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        ActivityController<MyEventListActivity> listScreen = Robolectric.buildActivity(MyEventListActivity.class).setup();
        MyEventListActivity list = listScreen.get();
        // The list's add button starts the add form; its Intent is kept and later used to build
        // the form, so the form gets whatever extras the list set.
        list.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(MyEventActivity.class.getName(), add.getComponent().getClassName());
        // The list is paused, not destroyed, so it can be resumed at the end and show the new
        // clue.
        listScreen.pause();

        // a fix from the platform, as the app's foreground service locates (the shared client of an earlier test dropped)
        com.aldelin.sgcp.util.location.LocationManager.getInstance().onDestroy();
        // Creating the foreground service starts location updates; simulateLocation then delivers
        // the fix at 37.45, 116.3, and the service is destroyed once the main looper has handled
        // it.
        org.robolectric.android.controller.ServiceController<DzForegroundService> locating = Robolectric.buildService(DzForegroundService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.45);
        fix.setLongitude(116.3);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        locating.destroy();

        // Built only after the fix arrived; the address row then reads the street the shadow
        // geocoder gives.
        final MyEventActivity form = Robolectric.buildActivity(MyEventActivity.class, add).setup().get();
        idle();
        assertEquals("东街12号", input(form.getWindow().getDecorView(), R.id.input_address).getText());
        ((InputViewWithMP3Recorder) form.findViewById(R.id.issue_content)).setText("东街12号门前有人占道经营");
        // a picture from the album
        form.findViewById(R.id.attachment_icon_show).performClick();
        form.findViewById(R.id.attachment_icon_image).performClick();
        IssueRegisterTest.choose("从相册选择");
        // A real 8x8 JPEG is written so the album result points at an existing file; the result
        // passes its path under "return_image_path".
        File picture = new File(app.getCacheDir(), "stall.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("return_image_path", new ArrayList<>(Arrays.asList(picture.getPath()))));
        idle();
        // the party is required by the form's configuration
        form.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        idle();
        assertEquals("请输入当事人", String.valueOf(input(form.getWindow().getDecorView(), R.id.input_party_name).getEditText().getError()));
        // No clue is stored, showing the missing party blocked the send.
        assertEquals(0, server.store().myEvents().size());

        input(form.getWindow().getDecorView(), R.id.input_party_name).setText("李四");
        form.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        // With the party filled the second tap sends; the stored form carries the party, the
        // geocoded address, x as the fix's latitude "37.45", and the picture under its file name.
        await(() -> server.store().myEvents().size() == 1);
        JsonObject stored = server.store().myEvents().get(0).getAsJsonObject("form");
        assertEquals("李四", stored.get("partiesName").getAsString());
        assertEquals("东街12号", stored.get("address").getAsString());
        assertEquals("37.45", stored.get("x").getAsString());
        assertEquals("stall.jpg", server.store().myEvents().get(0).getAsJsonArray("files").get(0).getAsJsonObject().get("fileName").getAsString());

        // Resuming the list makes it load again; the wait lasts until the first row has its
        // party-name view bound.
        listScreen.resume();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh)).getRefreshableView();
        await(() -> rows.getAdapter().getCount() > 0
                && rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_party_Name) != null);
        assertEquals("李四", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_party_Name)).getText().toString());
    }

    @Test
    public void theSmallTypePickedIsTheTypeSubmitted() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        // Opened directly with Action.Add, without the list.
        final MyEventActivity form = Robolectric.buildActivity(MyEventActivity.class,
                new Intent(app, MyEventActivity.class).putExtra("action", Action.Add)).setup().get();
        idle();
        View root = form.getWindow().getDecorView();
        input(root, R.id.input_issue_type).getEditText().performClick();
        // Returns the dialog's decor view only once the latest dialog holds the big-type row, so
        // the two rows below are read from the type dialog and not from an earlier one.
        View types = await(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.issue_bigType) == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView());
        input(types, R.id.issue_bigType).getEditText().performClick();
        IssueRegisterTest.choose("矛盾纠纷");
        input(types, R.id.issue_smallType).getEditText().performClick();
        IssueRegisterTest.choose("邻里纠纷");
        IssueRegisterTest.press("确定");
        assertEquals("邻里纠纷", input(root, R.id.input_issue_type).getText());

        ((InputViewWithMP3Recorder) form.findViewById(R.id.issue_content)).setText("两户为院墙争吵");
        input(root, R.id.input_party_name).setText("李四");
        form.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        await(() -> server.store().myEvents().size() == 1);
        assertEquals("2102", server.store().myEvents().get(0).getAsJsonObject("form").get("issueTypeId").getAsString());
    }

    /** A grid clue reported to the stand-in as the add form posts it, by another client. */
    private void reported(String party, String address) throws Exception {
        IssueListsTest.post(server.port(), IssueListsTest.gridSession(server.port()), "myEvent_add",
                "apiClueSyncVo.partiesName=" + URLEncoder.encode(party, "UTF-8") + "&apiClueSyncVo.address="
                        + URLEncoder.encode(address, "UTF-8") + "&apiClueSyncVo.contentText=" + URLEncoder.encode(address + "占道", "UTF-8")
                        + "&apiClueSyncVo.mobile=13800000000&orgId=6&occurOrgId=6").getResponseCode();
    }

    /**
     * Waits until the list shows at least one row; the same ListView is read again after each
     * resume.
     */
    private ListView openList(ActivityController<MyEventListActivity> screen) throws Exception {
        final ListView rows = ((PullToRefreshListView) screen.get().findViewById(R.id.pull_refresh)).getRefreshableView();
        await(() -> IssueListsTest.count(rows) > 0);
        return rows;
    }

    @Test
    public void editAnEventThenViewItAndItsTimeline() throws Exception {
        reported("李四", "东街12号");
        loginWithPassword(startLogin(), "grid01", "grid12345");
        ActivityController<MyEventListActivity> listScreen = Robolectric.buildActivity(MyEventListActivity.class).setup();
        ListView rows = openList(listScreen);
        // The only clue is the first row; its edit button starts the edit form, whose Intent is
        // captured.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(listScreen.get()).getNextStartedActivity();
        listScreen.pause();
        ActivityController<MyEventActivity> editScreen = Robolectric.buildActivity(MyEventActivity.class, edit).setup();
        final MyEventActivity editor = editScreen.get();
        // The editor loads the clue in the background, so the wait lasts until its party row reads
        // "李四".
        await(() -> "李四".equals(input(editor.getWindow().getDecorView(), R.id.input_party_name).getText()));
        input(editor.getWindow().getDecorView(), R.id.input_party_name).setText("王五");
        editor.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        await(() -> "王五".equals(server.store().myEvents().get(0).getAsJsonObject("form").get("partiesName").getAsString()));
        // Still one clue: saving the edit updates the stored clue rather than adding one.
        assertEquals(1, server.store().myEvents().size());
        await(editor::isFinishing);
        editScreen.pause();

        listScreen.resume();
        rows = openList(listScreen);
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent view = shadowOf(listScreen.get()).getNextStartedActivity();
        listScreen.pause();
        ActivityController<MyEventActivity> formScreen = Robolectric.buildActivity(MyEventActivity.class, view).setup();
        final MyEventActivity form = formScreen.get();
        await(() -> "王五".equals(input(form.getWindow().getDecorView(), R.id.input_party_name).getText()));

        // On the view form the action bar's button starts the timeline; that Intent builds
        // MyEventProcessActivity.
        form.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        Intent process = shadowOf(form).getNextStartedActivity();
        formScreen.pause();
        ActivityController<MyEventProcessActivity> timelineScreen = Robolectric.buildActivity(MyEventProcessActivity.class, process).setup();
        final RecyclerView steps = (RecyclerView) timelineScreen.get().findViewById(R.id.rv_my_issue_process);
        await(() -> steps.getAdapter() != null && steps.getAdapter().getItemCount() == 1);
        ServiceTeamTest.layout(timelineScreen.get());
        // The first step's left edge after layout is the indent the reloaded timeline must keep.
        int indent = steps.getChildAt(0).getLeft();

        // back on the timeline: it reloads and keeps one timeline's indent
        final RecyclerView.Adapter<?> shown = steps.getAdapter();
        // Pause and resume makes the timeline load again; waiting for a different adapter object
        // shows the reload happened before the indent is compared.
        timelineScreen.pause().resume();
        await(() -> steps.getAdapter() != shown);
        ServiceTeamTest.layout(timelineScreen.get());
        assertEquals(indent, steps.getChildAt(0).getLeft());
    }

    @Test
    public void searchTheListAndDeleteAnEvent() throws Exception {
        reported("李四", "东街12号");
        reported("王五", "西街3号");
        loginWithPassword(startLogin(), "grid01", "grid12345");
        ActivityController<MyEventListActivity> listScreen = Robolectric.buildActivity(MyEventListActivity.class).setup();
        final ListView rows = openList(listScreen);
        // Both seeded clues must be listed before searching, so the drop to one row can only come
        // from the search.
        await(() -> IssueListsTest.count(rows) == 2);

        listScreen.get().getSupportActionBar().getCustomView().findViewById(R.id.moodlog_searchId).performClick();
        idle();
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        // Searching by "西街" leaves only the clue at "西街3号".
        input(search.getWindow().getDecorView(), R.id.input_address).setText("西街");
        search.findViewById(R.id.btn_ok).performClick();
        await(() -> IssueListsTest.count(rows) == 1);
        assertEquals("王五", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_party_Name)).getText().toString());

        // Delete asks for confirmation; after "确定" the store keeps only the other clue.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_delete).performClick();
        idle();
        IssueRegisterTest.press("确定");
        await(() -> server.store().myEvents().size() == 1);
        assertEquals("李四", server.store().myEvents().get(0).getAsJsonObject("form").get("partiesName").getAsString());
    }

    @Test
    public void verifyAnEvent() throws Exception {
        reported("李四", "东街12号");
        // The issueId of the seeded clue comes from the store, and the evaluation screen gets it
        // as an extra.
        String issueId = server.store().myEvents().get(0).get("issueId").getAsString();
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final MyEventEvaluateActivity screen = Robolectric.buildActivity(MyEventEvaluateActivity.class,
                new Intent().putExtra("issueId", issueId)).setup().get();
        View root = screen.getWindow().getDecorView();
        input(root, R.id.work_attitude).getEditText().performClick();
        IssueRegisterTest.choose("满意");
        input(root, R.id.handle_attitude).getEditText().performClick();
        IssueRegisterTest.choose("满意");
        ((EditText) screen.findViewById(R.id.edit_content)).setText("处理及时");
        screen.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        // The stored evaluation holds the edit box's text and an evaluateType of 1 after "满意" is
        // chosen for both attitude rows.
        await(() -> server.store().issue(issueId).evaluate() != null);
        assertEquals("处理及时", server.store().issue(issueId).evaluate().get("evaluateContent").getAsString());
        assertEquals(1, server.store().issue(issueId).evaluate().get("evaluateType").getAsInt());
    }
}
