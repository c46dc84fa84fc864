package com.aldelin.sgcp.android.activity.issue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.issue.PetConfirmation;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.widget.InputView;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.IssueRec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The petitioner's evaluation of a completed issue (EvaluateActivity, form Evaluate_Completed_Issue). */
@RunWith(RobolectricTestRunner.class)
public class EvaluateActivityTest extends IssueFlowSupport {

    private static void pick(int position) throws Exception {
        awaitReply(); // the dictionary
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static String submit(EvaluateActivity screen) throws Exception {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ShadowToast.reset();
        screen.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        return await(ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void evaluatingACompletedIssueStoresTheConfirmation() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        String grid = session("grid01", "grid12345");
        IssueRec stored = register(grid, "6", "下水道堵塞");
        post(grid, "issue_deal", "keyId", stored.stepId(), "operation.content", "已疏通");
        assertEquals(IssueRec.COMPLETED, stored.state());

        // what the issue list hands on: the row and the confirmation the stand-in holds for it
        Issue issue = row(grid, "issue_Completedlist", "6", stored.id());
        PetConfirmation confirmation = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(
                com.google.gson.JsonParser.parseString(post(grid, "issue_evaluates_detail", "keyId", issue.getIssueStep().getId()))
                        .getAsJsonObject().get("issueConfirmation"), PetConfirmation.class);
        EvaluateActivity screen = Robolectric.buildActivity(EvaluateActivity.class,
                new Intent(app, EvaluateActivity.class).putExtra("issue", issue)
                        .putExtra("petConfirmation", confirmation)).setup().get();
        idle();

        assertEquals("请输入评价内容", submit(screen));
        ((EditText) screen.findViewById(R.id.edit_content)).setText("处理很快");
        assertEquals("请选择工作态度意见", submit(screen));
        ((InputView) screen.findViewById(R.id.work_attitude)).getEditText().performClick();
        pick(0);
        ((InputView) screen.findViewById(R.id.handle_attitude)).getEditText().performClick();
        pick(1);
        InputView feedbackPeople = (InputView) screen.findViewById(R.id.feedback_people);
        screen.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        assertEquals("请输入反馈人", String.valueOf(feedbackPeople.getEditText().getError())); // the form's check on the field
        feedbackPeople.setContent("李四");
        assertEquals("操作成功!", submit(screen));
        assertTrue(screen.isFinishing());
        assertEquals("处理很快", stored.confirmation().get("petitonEvaluate").getAsString());
        assertEquals("满意", stored.confirmation().getAsJsonObject("serviceAttitudeOpinion").get("displayName").getAsString());
        assertEquals("基本满意", stored.confirmation().getAsJsonObject("managementOpinion").get("displayName").getAsString());
    }
}
