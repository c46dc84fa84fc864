/*
 * Robolectric tests of the closing-audit screen. closedByCommunity puts an issue into the AUDIT
 * state: it registers and reports the issue as grid org 6, then uses a community session to accept
 * it and close it. open() starts IssueCosingAuditHandleActivity with the step id and issue id from
 * the closing-audit list row, as IssueFragment would, then waits for the permitted operations.
 * Each test picks an operation, fills the form and submits with the inherited helpers. It then
 * checks the stored issue's state, current org, confirmation and last log entry.
 */
package com.aldelin.sgcp.android.activity.issue;

import android.content.Intent;
import android.widget.EditText;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.activity.IssueCosingAuditHandleActivity;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.widget.InputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;


import server.IssueRec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The closing audit of an issue another org closed (IssueCosingAuditHandleActivity and its three forms). */
@RunWith(RobolectricTestRunner.class)
public class IssueClosingAuditTest extends IssueFlowSupport {

    /** grid 东街第一网格 registers and reports an issue, 东街社区 accepts and closes it: it waits for the grid's audit. */
    private IssueRec closedByCommunity(String grid, String subject) throws Exception {
        // Registered under org 6, the grid that later audits the closing.
        IssueRec issue = register(grid, "6", subject);
        // Reporting hands the issue up, so the community can accept it.
        post(grid, "issue_handle", "keyId", issue.stepId(), "operation.content", "请社区处理");
        // A second session for the community account, which accepts and closes the issue.
        String community = session("community01", "comm12345");
        post(community, "issue_concept", "keyId", issue.stepId());
        post(community, "issue_deal", "keyId", issue.stepId(), "operation.content", "已修复");
        // Closing by another org leaves the issue waiting for the grid's audit, not completed.
        assertEquals(IssueRec.AUDIT, issue.state());
        return issue;
    }

    /** The screen as IssueFragment opens it for a row of the closing-audit list. */
    private IssueCosingAuditHandleActivity open(String grid, IssueRec stored) throws Exception {
        // The row from the closing-audit list gives both the step id and the issue id for the
        // screen's extras.
        Issue issue = row(grid, "issue_ClosingAuditlist", "6", stored.id());
        IssueCosingAuditHandleActivity screen = Robolectric.buildActivity(IssueCosingAuditHandleActivity.class,
                new Intent(app, IssueCosingAuditHandleActivity.class)
                        .putExtra("keyId", issue.getIssueStep().getId()).putExtra("issueId", issue.getId())).setup().get();
        awaitReply(); // the operations the stand-in permits
        return screen;
    }

    private static void fill(android.app.Activity screen, int id, String text) {
        ((InputView) screen.findViewById(id)).setContent(text);
    }

    @Test
    public void auditPassCompletesTheIssueWithTheChosenOpinions() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        String grid = session("grid01", "grid12345");
        IssueRec issue = closedByCommunity(grid, "路灯不亮");
        IssueCosingAuditHandleActivity screen = open(grid, issue);
        // The operation field starts on the closing audit.
        assertEquals("结案审核", text(screen, R.id.input_handle_operate));

        // The first check is on the feedback person. The opinions are checked only after it is
        // filled.
        assertEquals("反馈人不能为空", submit(screen));
        fill(screen, R.id.input_feedback_people, "张三");
        fill(screen, R.id.input_evaluate, "修得及时");
        tap(screen, R.id.input_work_attitude);
        // Waits for the opinion dictionary before its options are read.
        awaitReply();
        assertEquals(Arrays.asList("满意", "基本满意", "不满意", "其他"), options());
        choose("满意");
        // With the work attitude chosen, the next check is on the handling-result opinion.
        assertEquals("请选择办理结果意见", submit(screen));
        tap(screen, R.id.input_handle_attitude);
        awaitReply();
        choose("基本满意");
        assertEquals("操作成功", submit(screen));
        assertTrue(screen.isFinishing());
        // Passing the audit completes the issue and stores the chosen opinions and texts on its
        // confirmation.
        assertEquals(IssueRec.COMPLETED, issue.state());
        assertEquals("满意", issue.confirmation().getAsJsonObject("serviceAttitudeOpinion").get("displayName").getAsString());
        assertEquals("修得及时", issue.confirmation().get("petitonEvaluate").getAsString());
        assertEquals("张三", issue.confirmation().get("feedbackPerson").getAsString());
    }

    @Test
    public void countyLevelAndUnitReturnSendTheIssueBackToTheClosingOrg() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        String grid = session("grid01", "grid12345");
        IssueRec county = closedByCommunity(grid, "垃圾未清运");
        IssueCosingAuditHandleActivity screen = open(grid, county);
        tap(screen, R.id.input_handle_operate);
        // The three operations offered, in this order.
        assertEquals(Arrays.asList("结案审核", "县级退办", "单位申请退办"), options());
        choose("县级退办");
        fill(screen, R.id.input_withdrawal_reason, "未清理干净");
        // A county return needs a delay time in addition to the reason.
        assertEquals("请输入延期时间", submit(screen));
        tap(screen, R.id.input_delay_time);
        choose("三天");
        assertEquals("操作成功", submit(screen));
        // The issue is open again under org 4, the community that closed it, and the log records
        // the return.
        assertEquals(IssueRec.OPEN, county.state());
        assertEquals("4", county.currentOrgId());
        assertEquals("退回东街社区重新办理", lastLog(county));

        // A second issue is used for the unit return, since the first one has left the audit
        // state.
        IssueRec unit = closedByCommunity(grid, "围墙破损");
        IssueCosingAuditHandleActivity second = open(grid, unit);
        tap(second, R.id.input_handle_operate);
        choose("单位申请退办");
        // On this new screen the reason is empty, so the unit return is refused until it is
        // filled. No delay time is asked for.
        assertEquals("请输入退办理由", submit(second));
        fill(second, R.id.input_withdrawal_reason, "不属于本单位");
        assertEquals("操作成功", submit(second));
        // The unit return also sends the issue back to org 4 in the open state.
        assertEquals("4", unit.currentOrgId());
        assertEquals(IssueRec.OPEN, unit.state());
    }
}
