/*
 * Covers the grid account's issue screens against the server. registered() creates issues the way
 * the register form posts them, over plain HTTP with its own login session, before the app logs
 * in, so the app's first load already sees them. Each test then opens a list, pending, detail or
 * by-id screen and polls with await until rows or fields show the expected data. count() and
 * title() read the list's own adapter, so rows need not be visible.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.android.activity.issue.activity.IssueDetailActivity;
import com.aldelin.sgcp.android.activity.issue.activity.PendingIssuesActivity;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import server.IssueRec;

import static com.aldelin.sgcp.android.fragment.IssueRegisterTest.choose;
import static com.aldelin.sgcp.android.fragment.IssueRegisterTest.idle;
import static com.aldelin.sgcp.android.fragment.IssueRegisterTest.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Issue lists, pending issues, viewing an issue with its flow, opening an issue by id (grid account). */
@RunWith(RobolectricTestRunner.class)
public class IssueListsTest extends AppTestSupport {

    /** Tips the screens posted are shown before the test ends, not in the next test's set-up. */
    @After
    public void showPendingTips() {
        idle();
    }

    /** Registers an issue at the grid 东街第一网格 the way the register form posts it, as another client of the stand-in. */
    private IssueRec registered(String subject) throws Exception {
        // The post carries its own session cookie, apart from the app's.
        String cookie = gridSession(server.port());
        // The subject also serves as the content; getResponseCode() makes the request complete
        // before the store is read.
        post(server.port(), cookie, "issue_add", "issue.subject=" + URLEncoder.encode(subject, "UTF-8")
                + "&issue.occurOrg.id=6&issue.occurDate=2026-12-01&issue.issueContent=" + URLEncoder.encode(subject, "UTF-8"))
                .getResponseCode();
        List<IssueRec> issues = server.store().issues();
        // The issue just added is taken to be the last in the store's list.
        return issues.get(issues.size() - 1);
    }

    /** A session of the grid account with the stand-in, as another client. */
    public static String gridSession(int port) throws Exception {
        HttpURLConnection login = post(port, null, "login", "userName=grid01&password=grid12345");
        // Reading the response code makes the login finish so its header can be read.
        login.getResponseCode();
        // Keeps only the cookie's name=value part: a header such as sid=abc; Path=/ yields
        // sid=abc. A reply without Set-Cookie throws here.
        return login.getHeaderField("Set-Cookie").split(";")[0];
    }

    /** Posts a form to an action of the stand-in, as the app does. */
    public static HttpURLConnection post(int port, String cookie, String action, String body) throws Exception {
        // Every action lives under /api/ on the loopback address at the given port.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/" + action).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // A null cookie sends the request with no session, as for login.
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Returned unread; the request completes once the caller asks for the response.
        return c;
    }

    /** The rows of the issue list a fragment shows, once loaded. */
    private static ListView rows(final Fragment f) throws Exception {
        // Waits until the fragment has a view, then returns the plain ListView inside its
        // pull-to-refresh list.
        return await(() -> f.getView() == null ? null
                : ((PullToRefreshListView) f.getView().findViewById(R.id.issue_list)).getRefreshableView());
    }

    /** The issues a list shows (its footer, the loading or end row, left out). */
    public static int count(ListView rows) {
        // With a header or footer added, the adapter is a HeaderViewListAdapter, and counting its
        // wrapped adapter leaves those rows out, so two issues plus a footer count 2, not 3.
        return rows.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() : rows.getAdapter().getCount();
    }

    private static String title(ListView rows, int i) {
        // i is a position in rows.getAdapter(), headers included; a fresh row view is built and
        // its title read.
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.issue_title)).getText().toString();
    }

    @Test
    public void theTitleSwitchesTheListKind() throws Exception {
        // Registered before the app logs in, so the list's first load includes it.
        registered("东街井盖缺失");
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final IssueActivity screen = Robolectric.buildActivity(IssueActivity.class).setup().get();
        // The list fragment appears in content_frame after setup, so it is awaited.
        final ListView rows = rows(await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        await(() -> count(rows) == 1);
        assertEquals("东街井盖缺失", title(rows, 0));

        TextView title = (TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_title);
        title.performClick();
        // The title opens a chooser; picking the finished kind retitles the screen and reloads,
        // and the new issue is not finished, so the list empties.
        choose("我的事件-已办结");
        assertEquals("已办结事件", title.getText().toString());
        await(() -> count(rows) == 0);
        title.performClick();
        choose("我的事件-待办");
        // Switching back to pending shows the issue again.
        await(() -> count(rows) == 1);
    }

    @Test
    public void anIssueWithoutDealLogsIsListed() throws Exception {
        // The logs array is private, so it is reached by reflection and its first entry is dropped
        // before the app loads the list.
        java.lang.reflect.Field logs = IssueRec.class.getDeclaredField("logs");
        logs.setAccessible(true);
        ((com.google.gson.JsonArray) logs.get(registered("东街井盖缺失"))).remove(0);
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final IssueActivity screen = Robolectric.buildActivity(IssueActivity.class).setup().get();
        final ListView rows = rows(await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        await(() -> count(rows) == 1);
        assertEquals("东街井盖缺失", title(rows, 0));
    }

    @Test
    public void pendingIssuesPagesAndSearch() throws Exception {
        registered("东街井盖缺失");
        IssueRec second = registered("东街路面塌陷");
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final PendingIssuesActivity screen = Robolectric.buildActivity(PendingIssuesActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_issue);
        // The pager has two pages, with the pending list first and the sent-back list second.
        assertEquals(2, pager.getAdapter().getCount());
        final ListView todo = rows(screen.getSupportFragmentManager().getFragments().get(0));
        await(() -> count(todo) == 2);
        final ListView chargeBack = rows(screen.getSupportFragmentManager().getFragments().get(1));
        // An empty list gives no count to wait for, so pending work is drained before it is
        // checked.
        idle();
        assertEquals(0, count(chargeBack));

        screen.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_searchId).performClick();
        idle();
        // Waits until the latest dialog is the search dialog with its serial number field.
        View search = await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewById(R.id.input_service_num) == null ? null
                : org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Searching by the second issue's serial number must narrow the pending list to that
        // issue.
        input(search, R.id.input_service_num).setText(second.serialNumber());
        search.findViewById(R.id.ok).performClick();
        await(() -> count(todo) == 1);
        assertEquals("东街路面塌陷", title(todo, 0));
    }

    @Test
    public void viewAnIssueAndItsFlow() throws Exception {
        registered("东街井盖缺失");
        loginWithPassword(startLogin(), "grid01", "grid12345");
        org.robolectric.android.controller.ActivityController<IssueActivity> listScreen =
                Robolectric.buildActivity(IssueActivity.class).setup();
        final IssueActivity list = listScreen.get();
        final ListView rows = rows(await(() -> list.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        await(() -> count(rows) == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Tapping a row starts IssueDetailActivity; the list pauses before that screen is built,
        // as on a device.
        Intent detail = await(() -> shadowOf(list).getNextStartedActivity());
        assertEquals(IssueDetailActivity.class.getName(), detail.getComponent().getClassName());
        listScreen.pause();

        final IssueDetailActivity screen = Robolectric.buildActivity(IssueDetailActivity.class, detail).setup().get();
        InputView name = await(() -> (InputView) screen.findViewById(R.id.issue_name));
        assertEquals("东街井盖缺失", name.getText());
        // The detail screen shows the field read-only.
        assertFalse(name.getEditText().isEnabled());

        screen.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_processId).performClick();
        final ListView flow = await(() -> (ListView) screen.findViewById(R.id.issue_flow_list));
        // A freshly registered issue has a single step in its flow, its registration.
        assertEquals(1, count(flow));
        TextView step = (TextView) flow.getAdapter().getView(0, null, flow).findViewById(R.id.title);
        assertEquals(true, step.getText().toString().contains("登记了事件"));
    }

    @Test
    public void openAnIssueById() throws Exception {
        IssueRec issue = registered("东街井盖缺失");
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final IssueOperateActivity screen = Robolectric.buildActivity(IssueOperateActivity.class,
                new Intent().putExtra("data_id", issue.id())).setup().get();
        // Only the issue's id is passed; the screen loads the rest itself, so the name is awaited.
        InputView name = await(() -> (InputView) screen.findViewById(R.id.issue_name));
        await(() -> "东街井盖缺失".equals(name.getText()));
    }
}
