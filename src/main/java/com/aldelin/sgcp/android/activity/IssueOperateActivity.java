/*
 * Picks which fragment fills the content frame from the intent extras, either locally or after
 * fetching an issue. A bundle flagged as coming from a message push, or a non-empty "data_id"
 * extra, makes requestIssueDetail post the issue id; the JSON reply is parsed into an IssueCheck
 * and shown read-only in an IssueEditFragment. Otherwise an IssueCheck and Action taken from the
 * intent go straight to IssueEditFragment, and with no action the draft list fragment is shown.
 * One FragmentTransaction begun in onCreate is kept in a field and committed either at the end of
 * onCreate or inside the HTTP success callback.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.IssueEditFragment;
import com.aldelin.sgcp.android.fragment.MyIssueDraftFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.HashMap;

public class IssueOperateActivity extends GridActivity {
  /**
   * Shared by the local branch and the network callback; whichever path fills the frame commits
   * it, and the failure paths leave it uncommitted.
   */
  private FragmentTransaction fragmentTransaction;
  /**
   * Set only on the push path and read by requestIssueDetail, so it must be assigned before that
   * call; on the "data_id" path it stays false.
   */
  private boolean isComplete;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle b = getIntent().getBundleExtra("bundle");
    boolean isfromMshPush = false;
    fragmentTransaction = getSupportFragmentManager().beginTransaction();

    // With no "bundle" extra, b is null and the push flag stays false, so b is only dereferenced
    // below when it exists.
    if (b != null) {
      isfromMshPush = b.getBoolean("fromMsgPush", false);
    }
    String id = getIntent().getStringExtra("data_id");

    if (isfromMshPush) {
      String issueId = b.getString("issueId");
      // Read before requestIssueDetail runs, because it picks the endpoint and whether the handle
      // button shows.
      isComplete = b.getBoolean("isComplete", false);
      requestIssueDetail(issueId);
    } else if (id != null && !id.equals("")) {
      requestIssueDetail(id);
    } else {
      IssueCheck issueCheck = (IssueCheck) getIntent().getSerializableExtra("issueCheck");
      // Defaults to true, so callers must pass false explicitly to hide the handle button.
      boolean isShowHandleBtn = getIntent().getBooleanExtra("isShowHandleBtn", true);
      Action mAction = (Action) getIntent().getSerializableExtra("action");
      IssueEditFragment ief = new IssueEditFragment();
      Bundle bundle = new Bundle();
      if (mAction != null) {
        // View passes the issue and the button flag, Edit passes the issue without the flag, and
        // any other action passes only the action, so the fragment then receives no issue.
        if (mAction == Action.View) {
          bundle.putSerializable("issueCheck", issueCheck);
          bundle.putSerializable("action", mAction);
          bundle.putBoolean("isShowHandleBtn", isShowHandleBtn);
          ief.setArguments(bundle);
          fragmentTransaction.replace(R.id.content_frame, ief);
        } else if (mAction == Action.Edit) {
          bundle.putSerializable("issueCheck", issueCheck);
          bundle.putSerializable("action", mAction);
          ief.setArguments(bundle);
          fragmentTransaction.replace(R.id.content_frame, ief);
        } else {
          bundle.putSerializable("action", mAction);
          ief.setArguments(bundle);
          fragmentTransaction.replace(R.id.content_frame, ief);
        }
      } else {
        fragmentTransaction.replace(R.id.content_frame, new MyIssueDraftFragment());
      }
      // Only this branch commits here; the two network branches commit later in onReceive.
      fragmentTransaction.commit();
    }

  }

  /**
   * Posts issueId with a progress indicator to one of two endpoints: when isComplete is true the
   * completed-list action string is used and the button is hidden, otherwise the issue-info
   * action.
   */
  private void requestIssueDetail(String issueId) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("issueId", issueId);
    HttpFactory.getDialogInstance(this).execRequestShowProgress(
        new HttpSender(this, HttpFactory.getInstance().getHttpClient(), getString(isComplete ? R.string.action_issue_Completedlist
            : R.string.action_issue_info), HttpUtils.constructParameter(params), null, false, true,
            new HttpCallback() {

              @Override
              public void onReceive(String result, int... tags) {
                // Date fields in the reply must match the yyyy-MM-dd pattern, or fromJson throws
                // and the catch below runs.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                try {
                  IssueCheck issueCheck = gson.fromJson(result, IssueCheck.class);
                  IssueEditFragment ief = new IssueEditFragment();
                  Bundle bundle = new Bundle();
                  bundle.putSerializable("issueCheck", issueCheck);
                  bundle.putSerializable("action", Action.View);
                  // Completed issues open without the handle button; other fetched issues show it.
                  bundle.putBoolean("isShowHandleBtn", !isComplete);
                  ief.setArguments(bundle);
                  fragmentTransaction.replace(R.id.content_frame, ief);
                  fragmentTransaction.commit();
                } catch (Exception e) {
                  // A parse failure shows a tip, and the content frame stays empty.
                  e.printStackTrace();
                  Utils.showTip("异常", false);
                }
              }

              @Override
              public void onFail(String result, int... tags) {
                // The failure text from the HTTP layer is shown as is, and nothing is committed.
                Utils.showTip(result, false);
              }

            }, 0));
  }
}
