/*
 * Checks the first home tab for two accounts. For the admin it waits for the notice lists and
 * follows the "more" links. For the grid worker it first creates one clue and two issues on the
 * backend through the logged-in client. It then opens the home and compares each counter text with
 * the numbers the backend itself returns for the count action. Each home is opened right after a
 * login with the same account, and every tap must start exactly one screen.
 */
package com.aldelin.sgcp;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.android.activity.DynamicworkActivity;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.android.activity.issue.activity.MyEventListActivity;
import com.aldelin.sgcp.android.activity.issue.activity.PendingIssuesActivity;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home dashboard (first home tab): the leaders' notices and the grid workers' counters. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTabTest extends HomeTestSupport {

    private GuidanceByTabActivity home(String account, String password) throws Exception {
        // Logs in first so the home is built while a session of this account exists.
        loginWithPassword(startLogin(), account, password);
        GuidanceByTabActivity home = Robolectric.buildActivity(GuidanceByTabActivity.class,
                new Intent(app, GuidanceByTabActivity.class).putExtra("isFromLoginKey", true)).setup().get();
        // Lets the work the home posts during setup run before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The one screen a tap on the view starts. */
    private Intent started(GuidanceByTabActivity home, int id) {
        home.findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // No second intent may remain, so a tap that started two screens fails here.
        assertNull(shadowOf(home).peekNextStartedActivity());
        return next;
    }

    @Test
    public void leaderSeesTheNoticesAndOpensThem() throws Exception {
        final GuidanceByTabActivity home = home("admin", "admin123");
        final ListView work = (ListView) home.findViewById(R.id.list_dynamic_work);
        // The notice list fills in later; waiting for exactly 2 rows keeps the item checks below
        // from reading a half-filled list.
        await(() -> work.getAdapter() != null && work.getAdapter().getCount() == 2);
        assertEquals("城关镇网格员例会纪要", work.getAdapter().getItem(0));
        ListView info = (ListView) home.findViewById(R.id.list_info_progress);
        assertEquals("全县信息化建设推进情况", info.getAdapter().getItem(0));
        // For this account the personal issue counters stay hidden.
        assertEquals(android.view.View.GONE, home.findViewById(R.id.myIssueStaticLayout).getVisibility());

        Intent more = started(home, R.id.tv_dynamic_work_more);
        assertEquals(DynamicworkActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("dynmaic_work", more.getStringExtra("moduleType"));
        Intent todo = started(home, R.id.tv_todo_event_more);
        assertEquals(PendingIssuesActivity.class.getName(), todo.getComponent().getClassName());
    }

    /** Sends a form to the stand-in with the session of the login. */
    private String send(int action, String... keysAndValues) {
        List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
        // Arguments are read as key, value pairs; an odd count would index past the end of the
        // array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            p.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
        }
        // The shared client from HttpFactory is the one the login used, so the request carries the
        // login's session.
        return new HttpSender(app, HttpFactory.getInstance().getHttpClient(), app.getString(action), p, null,
                false, false, null, new int[] {0}).access();
    }

    @Test
    public void gridWorkerSeesTheCountersOfTheStandIn() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        // a clue of this worker and two issues of the grid, so the counters differ
        send(R.string.action_myEvent_add, "apiClueSyncVo.subject", "路灯损坏", "occurOrgId", "6");
        send(R.string.action_issue_add, "issue.subject", "占道经营", "issue.occurOrg.id", "6");
        send(R.string.action_issue_add, "issue.subject", "噪音扰民", "issue.occurOrg.id", "6");
        // Opening the home logs in again, now after the three records exist, so its counters
        // include them.
        final GuidanceByTabActivity home = home("grid01", "grid12345");
        // The grid's name in the title shows the home has loaded this worker's organisation.
        await(() -> text(home, R.id.statisticsTypeId).equals("东街第一网格"));
        // The expected numbers come from the backend's own reply to the count action for this
        // worker and org 6, so the test compares against whatever the backend computes instead of
        // fixed values.
        final JsonObject counts = JsonParser.parseString(send(R.string.action_event_count,
                "userId", server.store().userByAccount("grid01").id(), "targeOrgId", "6", "dealOrgId", "6"))
                .getAsJsonObject();
        // The single clue created above is the only one this worker has.
        assertEquals(1, counts.get("myGriderClueNum").getAsInt());
        // The counters are filled in by a later reply, so this one is awaited; the rest are read
        // once it matches.
        await(() -> text(home, R.id.tv_todo).equals(counts.get("toDoIssueNum").getAsString()));
        assertEquals(counts.get("myGriderClueNum").getAsString(), text(home, R.id.tv_my_event_count));
        assertEquals(counts.get("alreadyDoneIssueNum").getAsString(), text(home, R.id.tv_done));
        assertEquals(counts.get("completeIssueNum").getAsString(), text(home, R.id.tv_finish));

        assertEquals(MyEventListActivity.class.getName(), started(home, R.id.layout_my_event).getComponent().getClassName());
        assertEquals(PendingIssuesActivity.class.getName(), started(home, R.id.layout_todo).getComponent().getClassName());
        // The done counter opens the general issue screen, told apart by the issueType extra.
        Intent done = started(home, R.id.layout_done);
        assertEquals(IssueActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("done", done.getStringExtra("issueType"));
    }
}
