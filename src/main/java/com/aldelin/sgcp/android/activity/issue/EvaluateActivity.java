/*
 * Lets the user evaluate a completed issue and posts the evaluation to the server. A caller opens
 * it with start, passing the issue and any existing confirmation. initActivity reads those extras,
 * builds the title bar and binds the views. makeDataSrc pre-fills the two opinion selectors and
 * the text from the confirmation, and onOptionClick keeps the chosen opinion ids. onSubmit checks
 * the text and both ids before sending, and a response containing "true" returns RESULT_OK to the
 * caller and closes the screen.
 */
package com.aldelin.sgcp.android.activity.issue;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.base.BaseEditExtGridActivity;
import com.aldelin.sgcp.android.activity.issue.base.TitleBar;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.bean.issue.PetConfirmation;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.InputView;

import java.util.List;
import java.util.Map;

public class EvaluateActivity extends BaseEditExtGridActivity implements TitleBar.OnSubmitCallable, TitleBar.OnBackCallable {

	private Issue mIssue;

	public static final int REQUEST_CODE_evaluate = 0;
	private EditText mContent;
	private InputView mWorkAttitude, mHandleAttitude;
	private PetConfirmation confirmation;
	/**
	 * Opinion ids for the two selectors. They are seeded from the confirmation in makeDataSrc and
	 * replaced by onOptionClick, and onSubmit refuses to send while either is empty.
	 */
	private String workAttitudeId;
	private String handleAttitudeId;

	public static void start(Activity context, Issue mIssue, PetConfirmation confirmation) {
		Intent intent = new Intent(context, EvaluateActivity.class);
		intent.putExtra("issue", mIssue);
		intent.putExtra("petConfirmation", confirmation);
		context.startActivityForResult(intent, REQUEST_CODE_evaluate);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.dialog_evaluta_issue;
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		// 标题
		new TitleBar.Builder(this).enableOnBack().enableSubmit().addOnBackCallable(this).addOnSubmitCallable(this).setTitle("评价").build();
		// Both extras are read under the keys start writes; confirmation is null when none was
		// passed, and later code checks for that.
		mIssue = (Issue) getIntent().getSerializableExtra("issue");
		confirmation = (PetConfirmation) getIntent().getSerializableExtra("petConfirmation");

		initView();
		initViewConfig();
	}

	private void initView() {
		mContent = (EditText) findViewById(R.id.edit_content);
		mWorkAttitude = (InputView) findViewById(R.id.work_attitude);
		mHandleAttitude = (InputView) findViewById(R.id.handle_attitude);
		TextView mTxtContent = (TextView) findViewById(R.id.txt_content);
		mTxtContent.setCompoundDrawablesWithIntrinsicBounds(Utils.getRequiredIcon(getResources().getDimensionPixelSize(R.dimen.requiredicon_height)), null, null, null);
	}

	@Override
	protected String getConfigName() {
		return "Evaluate_Completed_Issue";
	}

	@Override
	protected SparseArray<Object> makeDataSrc() {
		// Positive view ids map each selector to its dictionary domain name, while the negated ids
		// carry the display text of a preset opinion.
		SparseArray<Object> dataSrc = new SparseArray<Object>();
		dataSrc.put(R.id.work_attitude, "反映人意见");
		dataSrc.put(R.id.handle_attitude, "反映人意见");
		if (confirmation != null) {
			if (confirmation.getFeedbackPerson() != null) {
				dataSrc.put(R.id.feedback_people, confirmation.getFeedbackPerson());
			}
			if (confirmation.getServiceAttitudeOpinion() != null) {
				dataSrc.put(-R.id.work_attitude, getTypeContent(confirmation.getServiceAttitudeOpinion().getId()));
				workAttitudeId = confirmation.getServiceAttitudeOpinion().getId();
			}
			if (confirmation.getManagementOpinion() != null) {
				dataSrc.put(-R.id.handle_attitude, getTypeContent(confirmation.getManagementOpinion().getId()));
				handleAttitudeId = confirmation.getManagementOpinion().getId();
			}
			if (confirmation.getPetitonEvaluate() != null) {
				// This writes straight into mContent, so initView must have bound it before this
				// method runs.
				mContent.setText(confirmation.getPetitonEvaluate());
			}
		}
		return dataSrc;
	}

	@Override
	public void onSubmit() {
		// The checks run in this order and stop at the first failure, so only one tip shows per
		// tap.
		if (TextUtils.isEmpty(mContent.getText().toString())) {
			toast("请输入评价内容");
		} else if (TextUtils.isEmpty(workAttitudeId)) {
			toast("请选择工作态度意见");
		} else if (TextUtils.isEmpty(handleAttitudeId)) {
			toast("请选择办理结果意见");
		} else {
			Map<String, String> requestParams = mFactory.getRequestParams();
			// The request goes out only when mFactory accepts its own params; the opinion ids,
			// text and issue fields are then added on top.
			if (mFactory.validateRequestParams(requestParams)) {
				prepareCompletedIssueCommentParams(requestParams);
				HttpSender httpSender = new HttpSender(EvaluateActivity.this, HttpFactory
						.getInstance().getHttpClient(), getString(R.string.action_issue_evaluates),
						HttpUtils.constructParameter(requestParams), null, false, true, new HttpCallback() {

							@Override
							public void onFail(String resultCode, int... requestCodes) {
								Utils.showTip(resultCode, false);
							}

							@Override
							public void onReceive(String response, int... requestCodes) {
								// Success is judged only by the response text containing "true";
								// any other reply leaves the screen open with no message.
								if (response.contains("true")) {
									Utils.showTip("操作成功!", false);
									setResult(RESULT_OK);
									finish();
								}
							}
						}, new int[] { 0 });
				HttpFactory.getDialogInstance(EvaluateActivity.this).execRequestShowProgress(httpSender);
			}
		}
	}


	private void prepareCompletedIssueCommentParams(Map<String, String> requestParams) {
		requestParams.put("issueConfirmationApi.managementOpinionId", handleAttitudeId);
		requestParams.put("issueConfirmationApi.serviceAttitudeOpinionId", workAttitudeId);
		// Requires mIssue to carry an issue step and at least one deal log.
		requestParams.put("issueConfirmationApi.issueStepId", mIssue.getIssueStep().getId() + "");
		requestParams.put("issueConfirmationApi.petitonEvaluate", mContent.getText().toString());
		requestParams.put("issueConfirmationApi.issueId", mIssue.getId() + "");
		requestParams.put("dealOrgId", CommonVariable.currentUser.getOrganization().getId() + "");
		requestParams.put("userId", CommonVariable.currentUser.getId() + "");
		requestParams.put("issueConfirmationApi.issueLogId", mIssue.getIssueDealLogs().get(0).getId() + "");
		// The confirmation id is sent only when the passed confirmation has one, so a first
		// evaluation leaves it out.
		if (confirmation != null && confirmation.getId() != null) {
			requestParams.put("issueConfirmationApi.id", confirmation.getId());
		}
	}

	@Override
	public void onBack() {
		finish();
	}


	private String getTypeContent(String idType) {
		String content = null;
		List<PropertyDict> typelist = Utils.getDicts("反映人意见");
		// content is overwritten on every pass and the loop stops at a matching id, so a match
		// returns that entry's display name. A null, empty or unmatched id returns the last
		// entry's name, and an empty list returns null.
		for (PropertyDict pro : typelist) {
			content = pro.getDisplayName();
			String type = pro.getId();
			if (idType != null && !"".equals(idType)) {
				if (idType.equals(type)) {
					break;
				}
			}
		}
		return content;
	}

	@Override
	public void onOptionClick(String key, int option, String value, String label) {
		// Any other key is ignored; the stored ids are the ones onSubmit checks and sends.
		if (key.equals("work_attitude")) {
			workAttitudeId = value;
		} else if (key.equals("handle_attitude")) {
			handleAttitudeId = value;
		}
	}

}
