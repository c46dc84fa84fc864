/*
 * Drives IssueHandleActivity through the steps of an issue's flow against the local server, with
 * each step checked on both the app and the server. A test prepares the issue through server
 * sessions from IssueFlowSupport (register, post) and logs the app in as the account that should
 * act. It then opens the screen with the row the list would pass and, through handle, picks an
 * operation, fills the extra fields, writes an opinion and submits. The returned toast and the
 * server's live IssueRec (current org, state, newest log line) are then compared. Only one screen
 * is alive at a time: open destroys the previous controller before building the next, and
 * closeScreen destroys the last.
 */
package com.aldelin.sgcp.android.activity.issue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.activity.IssueHandleActivity;
import com.aldelin.sgcp.bean.issue.Issue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;


import server.IssueRec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Handling an issue step (IssueHandleActivity / IssueHandleFragment) as the list's 办理 button opens it. */
@RunWith(RobolectricTestRunner.class)
public class IssueHandleTest extends IssueFlowSupport {

    private org.robolectric.android.controller.ActivityController<IssueHandleActivity> shown;

    /**
     * Runs after each test; a test that never opened a screen leaves shown null and skips the
     * teardown.
     */
    @org.junit.After
    public void closeScreen() {
        if (shown != null) { // the drawer's org list is shared by the screens of this kind
            shown.pause().stop().destroy();
        }
    }

    /** The screen as IssueFragment opens it for a row of the to-do list. */
    private IssueHandleActivity open(Issue issue) throws Exception {
        return open(issue, "todo");
    }

    /** issueType: "todo", or "issue_charge_back_audit" for a row of the sent-back list. */
    private IssueHandleActivity open(Issue issue, String issueType) throws Exception {
        // The Issue from row() goes in as a Serializable, so the screen sees exactly the fields
        // the list's JSON filled, with dates parsed as yyyy-MM-dd.
        Bundle bundle = new Bundle();
        bundle.putString("issueType", issueType);
        bundle.putSerializable("issue", issue);
        if (shown != null) { // the finished screen goes away before the list opens the next one
            shown.pause().stop().destroy();
        }
        // setup() takes the screen through create, start and resume, which starts its request for
        // the permitted operations; awaitReply below holds the test until that answer is in, so
        // the operation dialog has its rows.
        shown = Robolectric.buildActivity(IssueHandleActivity.class, new Intent(app, IssueHandleActivity.class).putExtras(bundle)).setup();
        IssueHandleActivity screen = shown.get();
        awaitReply(); // the operations the stand-in permits
        return screen;
    }

    /** Picks the operation, fills what the test gives, writes the opinion and submits; returns the tip shown. */
    private String handle(IssueHandleActivity screen, String operation, String opinion, Runnable fill) throws Exception {
        // The operation is chosen first; fill may then tap further rows and dialogs, and the
        // opinion goes into the recorder's edit box last, just before the submit tap.
        tap(screen, R.id.handle_type);
        choose(operation);
        if (fill != null) {
            fill.run();
        }
        ((EditText) screen.findViewById(R.id.iv_recorder).findViewById(R.id.inputrecorder_edittext)).setText(opinion);
        // The returned toast can be the form's own check (nothing sent) or the server's answer, so
        // callers read the server's record as well to tell them apart.
        return submit(screen);
    }

    /** A grid's issue passed on to the community, which has accepted it. */
    private IssueRec acceptedByCommunity(String community) throws Exception {
        // grid01 registers at org 6 and hands the issue on, then the community's session accepts
        // it; stepId() is read again for each post because the record returned by register follows
        // the server's changes, as every later assertion on it relies on.
        String grid = session("grid01", "grid12345");
        IssueRec issue = register(grid, "6", "占道经营");
        post(grid, "issue_handle", "keyId", issue.stepId(), "operation.content", "请社区处理");
        post(community, "issue_concept", "keyId", issue.stepId());
        return issue;
    }

    /**
     * Confirms the date dialog with the date it opens on; the tests only need some end time set.
     */
    private void pickDate(IssueHandleActivity screen) {
        tap(screen, R.id.end_time);
        press("确定");
    }

    @Test
    public void gridOffersPermittedOperations_extendNeedsReason_reportMovesUp() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        String grid = session("grid01", "grid12345");
        IssueRec issue = register(grid, "6", "井盖缺失");
        IssueHandleActivity screen = open(row(grid, "issue_list", "6", issue.id()));

        tap(screen, R.id.handle_type);
        assertEquals(Arrays.asList("办理", "上报", "上报乡镇", "办结", "延期申请", "转办"), options());
        // Closing the options dialog lets handle open a fresh one, so getLatestDialog in choose
        // points at it.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // extension without a reason: the form's check, nothing sent
        assertEquals("请输入续报理由", handle(screen, "延期申请", "", () -> {
            tap(screen, R.id.input_delay);
            choose("三天");
        }));
        // The newest log line is still the registration, which shows the extension without a
        // reason never reached the server.
        assertEquals("登记了事件", lastLog(issue));
        assertEquals("操作成功", handle(screen, "延期申请", "需要协调施工队", null));
        assertEquals("申请延期3天", lastLog(issue));
        // A successful submit finishes the screen, so the next step opens a new one from a freshly
        // read row.
        assertTrue(screen.isFinishing());

        IssueHandleActivity again = open(row(grid, "issue_list", "6", issue.id()));
        assertEquals("操作成功", handle(again, "上报", "网格无法处理", () -> pickDate(again)));
        assertEquals("4", issue.currentOrgId());
        assertEquals(110, issue.stateCode());
        assertEquals("上报至东街社区", lastLog(issue));
    }

    /**
     * Sets an InputView's content directly, without the keyboard; used for the deadline-days rows.
     */
    private static void fill(IssueHandleActivity screen, int id, String text) {
        ((com.aldelin.sgcp.widget.InputView) screen.findViewById(id)).setContent(text);
    }

    @Test
    public void assignToGrid_gridSendsBack_transferToDepartment_departmentCloses() throws Exception {
        String community = session("community01", "comm12345");
        IssueRec issue = acceptedByCommunity(community);

        loginWithPassword(startLogin(), "community01", "comm12345");
        IssueHandleActivity assign = open(row(community, "issue_list", "4", issue.id()));
        assertEquals("操作成功", handle(assign, "交办", "请网格核实", () -> {
            tap(assign, R.id.input_host_unit);
            // Tapping the host-unit row starts a request for the candidate units; the wait keeps
            // options() from reading an empty dialog.
            awaitReplyQuietly();
            assertEquals(Arrays.asList("东街第一网格", "东街第二网格"), options());
            choose("东街第二网格");
            fill(assign, R.id.input_end_days, "10");
            pickDate(assign);
        }));
        assertEquals("7", issue.currentOrgId());
        assertEquals("交办至东街第二网格", lastLog(issue));

        String grid2 = session("grid02", "grid12345");
        // grid02 accepts through its own session, so the step is ready for handling before the app
        // opens it.
        post(grid2, "issue_concept", "keyId", issue.stepId());
        loginWithPassword(startLogin(), "grid02", "grid12345");
        IssueHandleActivity back = open(row(grid2, "issue_list", "7", issue.id()));
        assertEquals("操作成功", handle(back, "回退", "不属于本网格", null));
        assertEquals("4", issue.currentOrgId());
        assertTrue(issue.returned());
        assertEquals("回退至东街社区", lastLog(issue));

        loginWithPassword(startLogin(), "community01", "comm12345");
        // After the send-back the issue is listed by issue_searchReturnIssue rather than
        // issue_list, and the screen is opened with the sent-back list's issueType.
        IssueHandleActivity transfer = open(row(community, "issue_searchReturnIssue", "4", issue.id()), "issue_charge_back_audit");
        assertEquals("操作成功", handle(transfer, "转办", "请综治办处理", () -> {
            tap(transfer, R.id.input_host_unit);
            awaitReplyQuietly();
            choose("城关镇综治办");
            fill(transfer, R.id.input_end_days, "5");
            pickDate(transfer);
        }));
        assertEquals("12", issue.currentOrgId());
        assertEquals("转办至城关镇综治办", lastLog(issue));

        String office = session("zzb01", "zzb12345");
        post(office, "issue_concept", "keyId", issue.stepId());
        loginWithPassword(startLogin(), "zzb01", "zzb12345");
        IssueHandleActivity close = open(row(office, "issue_list", "12", issue.id()));
        assertEquals("操作成功", handle(close, "办结", "已协调城管清理", () -> pickDate(close)));
        assertEquals(IssueRec.AUDIT, issue.state()); // registered by the grid: it waits for the grid's closing audit
        // The audit goes to org 6, the grid where the issue was registered.
        assertEquals("6", issue.auditOrgId());
        assertEquals("办结了事件", lastLog(issue));
    }

    @Test
    public void assignWithADeadlineBeyondIntRangeShowsTheRangeTip() throws Exception {
        String community = session("community01", "comm12345");
        IssueRec issue = acceptedByCommunity(community);

        loginWithPassword(startLogin(), "community01", "comm12345");
        IssueHandleActivity assign = open(row(community, "issue_list", "4", issue.id()));
        assertEquals("办理期限取值范围0--200", handle(assign, "交办", "请网格核实", () -> {
            fill(assign, R.id.input_end_days, "99999999999");
            pickDate(assign);
        }));
        assertFalse(assign.isFinishing());
        assertEquals("4", issue.currentOrgId()); // nothing sent
    }

    /**
     * fill runs as a Runnable, whose run() cannot throw checked exceptions, so awaitReply's
     * exception is rethrown as an AssertionError.
     */
    private static void awaitReplyQuietly() {
        try {
            awaitReply();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
