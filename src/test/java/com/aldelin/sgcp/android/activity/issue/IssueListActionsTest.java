/*
 * Acts on an issue from the rows of IssueActivity's to-do list as grid02: accepts it through the
 * row's handle button and dialog, then urges it through the row's urgent button. The issue is
 * registered and assigned to org 7 through the community's server session, so it arrives waiting
 * to be accepted. rowOf polls the list's adapter for the row with the subject, and ok taps a
 * dialog's OK and returns the toast that follows. Each step is checked against the server's live
 * record: its state code, urgency and newest log line.
 */
package com.aldelin.sgcp.android.activity.issue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.IssueRec;

import static org.junit.Assert.assertEquals;

/** What a grid worker does from the row of an issue in the to-do list: accept it, urge it. */
@RunWith(RobolectricTestRunner.class)
public class IssueListActionsTest extends IssueFlowSupport {

    /**
     * Holds the list screen's controller so closeScreen can take it down after the test.
     */
    private org.robolectric.android.controller.ActivityController<IssueActivity> shown;

    @org.junit.After
    public void closeScreen() {
        if (shown != null) { // the drawer's org list is shared by the screens of this kind
            shown.pause().stop().destroy();
        }
    }

    /** The to-do list as the home's "more" link opens it, with the row of the issue bound. */
    private View rowOf(IssueActivity list, String subject) throws Exception {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.issue_list)).getRefreshableView();
        // The list loads in the background, so the adapter may be null or lack the row at first;
        // await polls until a row titled with the subject appears. getView with a null convertView
        // builds a new row each time, bound to the issue's current data.
        return await(() -> {
            ListAdapter adapter = rows.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, rows);
                TextView title = row == null ? null : (TextView) row.findViewById(R.id.issue_title);
                if (title != null && subject.contentEquals(title.getText())) {
                    return row;
                }
            }
            return null;
        });
    }

    /**
     * Toasts are cleared first so await returns only a toast shown after this click.
     */
    private static String ok(View dialogContent) throws Exception {
        ShadowToast.reset();
        dialogContent.findViewById(R.id.ok).performClick();
        return await(ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void gridAcceptsAnAssignedIssueAndUrgesIt() throws Exception {
        // 东街社区 registers an issue and assigns it to grid 东街第二网格 (org 7): it waits there to be accepted
        String community = session("community01", "comm12345");
        IssueRec issue = register(community, "4", "楼道堆放杂物");
        // Assigned with a ten-day deadline; code 110 is the state it must be in before the grid
        // accepts.
        post(community, "issue_assign_issue", "keyId", issue.stepId(), "targeOrgId", "7", "operation.deadlineDays", "10");
        assertEquals(110, issue.stateCode());

        loginWithPassword(startLogin(), "grid02", "grid12345");
        shown = Robolectric.buildActivity(IssueActivity.class).setup();
        IssueActivity list = shown.get();
        View row = rowOf(list, "楼道堆放杂物");
        TextView handle = (TextView) row.findViewById(R.id.issue_handle);
        assertEquals("受理", handle.getText().toString());
        handle.performClick();
        idle();
        // getRootView of the dialog's edit_accepter view gives the dialog's content, where ok
        // finds the R.id.ok button.
        View accept = ShadowDialog.getLatestDialog().findViewById(R.id.edit_accepter).getRootView();
        assertEquals("受理成功", ok(accept));
        assertEquals(120, issue.stateCode());
        assertEquals("受理了事件", lastLog(issue));

        // The row is read again after acceptance so its buttons are bound to the issue's new
        // state.
        View urge = rowOf(list, "楼道堆放杂物");
        urge.findViewById(R.id.issue_urgent).performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.edit_urgenter).getRootView();
        // OK with an empty opinion gets the form's check and leaves the dialog open, so the same
        // dialog is filled and confirmed again.
        assertEquals("请填写加急意见!", ok(dialog));
        ((EditText) dialog.findViewById(R.id.edit_content)).setText("居民反映强烈");
        assertEquals("操作成功!", ok(dialog));
        assertEquals(1, issue.urgency());
        assertEquals("加急", lastLog(issue));
    }
}
