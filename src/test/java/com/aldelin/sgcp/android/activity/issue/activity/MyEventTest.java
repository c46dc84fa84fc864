package com.aldelin.sgcp.android.activity.issue.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.IssueListsTest;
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
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import static com.aldelin.sgcp.android.fragment.IssueRegisterTest.idle;
import static com.aldelin.sgcp.android.fragment.IssueRegisterTest.input;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My events (grid clues) from the list a grid account opens. */
@RunWith(RobolectricTestRunner.class)
public class MyEventTest extends AppTestSupport {

    @After
    public void showPendingTips() {
        idle();
    }

    @Test
    public void addAnEventAndFindItInTheList() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        ActivityController<MyEventListActivity> listScreen = Robolectric.buildActivity(MyEventListActivity.class).setup();
        MyEventListActivity list = listScreen.get();
        list.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(MyEventActivity.class.getName(), add.getComponent().getClassName());
        listScreen.pause();

        final MyEventActivity form = Robolectric.buildActivity(MyEventActivity.class, add).setup().get();
        idle();
        ((InputViewWithMP3Recorder) form.findViewById(R.id.issue_content)).setText("东街12号门前有人占道经营");
        input(form.getWindow().getDecorView(), R.id.input_address).setText("东街12号");
        // the party is required by the form's configuration
        form.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        idle();
        assertEquals("请输入当事人", String.valueOf(input(form.getWindow().getDecorView(), R.id.input_party_name).getEditText().getError()));
        assertEquals(0, server.store().myEvents().size());

        input(form.getWindow().getDecorView(), R.id.input_party_name).setText("李四");
        form.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        await(() -> server.store().myEvents().size() == 1);
        JsonObject stored = server.store().myEvents().get(0).getAsJsonObject("form");
        assertEquals("李四", stored.get("partiesName").getAsString());
        assertEquals("东街12号", stored.get("address").getAsString());

        listScreen.resume();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh)).getRefreshableView();
        await(() -> rows.getAdapter().getCount() > 0
                && rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_party_Name) != null);
        assertEquals("李四", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_party_Name)).getText().toString());
    }

    /** A grid clue reported to the stand-in as the add form posts it, by another client. */
    private void reported(String party, String address) throws Exception {
        IssueListsTest.post(server.port(), IssueListsTest.gridSession(server.port()), "myEvent_add",
                "apiClueSyncVo.partiesName=" + URLEncoder.encode(party, "UTF-8") + "&apiClueSyncVo.address="
                        + URLEncoder.encode(address, "UTF-8") + "&apiClueSyncVo.contentText=" + URLEncoder.encode(address + "占道", "UTF-8")
                        + "&orgId=6&occurOrgId=6").getResponseCode();
    }

    private ListView openList(ActivityController<MyEventListActivity> screen) throws Exception {
        final ListView rows = ((PullToRefreshListView) screen.get().findViewById(R.id.pull_refresh)).getRefreshableView();
        await(() -> IssueListsTest.count(rows) > 0);
        return rows;
    }

    @Test
    public void viewAnEventAndItsTimeline() throws Exception {
        reported("李四", "东街12号");
        loginWithPassword(startLogin(), "grid01", "grid12345");
        ActivityController<MyEventListActivity> listScreen = Robolectric.buildActivity(MyEventListActivity.class).setup();
        ListView rows = openList(listScreen);
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent view = shadowOf(listScreen.get()).getNextStartedActivity();
        listScreen.pause();
        ActivityController<MyEventActivity> formScreen = Robolectric.buildActivity(MyEventActivity.class, view).setup();
        final MyEventActivity form = formScreen.get();
        await(() -> "李四".equals(input(form.getWindow().getDecorView(), R.id.input_party_name).getText()));

        form.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        Intent process = shadowOf(form).getNextStartedActivity();
        formScreen.pause();
        final MyEventProcessActivity timeline = Robolectric.buildActivity(MyEventProcessActivity.class, process).setup().get();
        final RecyclerView steps = (RecyclerView) timeline.findViewById(R.id.rv_my_issue_process);
        await(() -> steps.getAdapter() != null && steps.getAdapter().getItemCount() == 1);
    }

    @Test
    public void searchTheListAndDeleteAnEvent() throws Exception {
        reported("李四", "东街12号");
        reported("王五", "西街3号");
        loginWithPassword(startLogin(), "grid01", "grid12345");
        ActivityController<MyEventListActivity> listScreen = Robolectric.buildActivity(MyEventListActivity.class).setup();
        final ListView rows = openList(listScreen);
        await(() -> IssueListsTest.count(rows) == 2);

        listScreen.get().getSupportActionBar().getCustomView().findViewById(R.id.moodlog_searchId).performClick();
        idle();
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        input(search.getWindow().getDecorView(), R.id.input_address).setText("西街");
        search.findViewById(R.id.btn_ok).performClick();
        await(() -> IssueListsTest.count(rows) == 1);
        assertEquals("王五", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_party_Name)).getText().toString());

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_delete).performClick();
        idle();
        IssueRegisterTest.press("确定");
        await(() -> server.store().myEvents().size() == 1);
        assertEquals("李四", server.store().myEvents().get(0).getAsJsonObject("form").get("partiesName").getAsString());
    }

    @Test
    public void verifyAnEvent() throws Exception {
        reported("李四", "东街12号");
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
        await(() -> server.store().issue(issueId).evaluate() != null);
        assertEquals("处理及时", server.store().issue(issueId).evaluate().get("evaluateContent").getAsString());
        assertEquals(1, server.store().issue(issueId).evaluate().get("evaluateType").getAsInt());
    }
}
