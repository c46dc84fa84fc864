/*
 * Collects a comment on a mood log entry and posts it to the server. The log id and title arrive
 * as intent extras. The send button checks the text in commentLog, then postSendRequest sends the
 * log id and text through HttpSender behind a progress dialog. The reply decides which tip is
 * shown before the screen closes.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.SelectorDrawableTextView;

import java.util.HashMap;
import java.util.Map;

public class MoodCommentActivity extends Activity implements View.OnClickListener {
	/**
	 * Intent extra keys; TRUE is the exact server reply that counts as success.
	 */
	private static final String LOGID = "logId";
	private static final String TITLE = "title";
	private static final String TRUE = "true";
	private SelectorDrawableTextView mCancelView;
	private SelectorDrawableTextView mSendView;
	private EditText mCommentContent;

	private String logId = null;
	private String title = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		logId = this.getIntent().getStringExtra(LOGID);
		title = this.getIntent().getStringExtra(TITLE);

		setContentView(R.layout.activity_moodcomment_edit);
		initView();
	}

	private void initView() {
		mCommentContent = (EditText) findViewById(R.id.moodcomment_edittext);
		mCommentContent.requestFocus();
		mCancelView = (SelectorDrawableTextView) findViewById(R.id.moodcomment_cancel);
		mSendView = (SelectorDrawableTextView) findViewById(R.id.moodcomment_send);
		TextView titleView = (TextView) findViewById(R.id.moodcomment_title);
		titleView.setText(title);

		mCancelView.setOnClickListener(this);
		mSendView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moodcomment_cancel:
			finish();
			break;

		case R.id.moodcomment_send:
			commentLog();
			break;

		default:
			break;
		}

	}

	private void commentLog() {
		// Texts longer than 100 characters are refused, so exactly 100 is accepted;
		// Utils.validateString then decides whether the text gets sent.
		if (mCommentContent.getText().toString().length() > 100) {
			Utils.showTip(getString(R.string.reviews_limited), false);
		} else {
			if (Utils.validateString(mCommentContent.getText().toString())) {
				postSendRequest();
			} else {
				Utils.showTip(R.string.moodlog_no_empty_comment, false);
				// The send label turns brown after an empty-comment attempt and is not reset here.
				mSendView.setTextColor(getResources().getColor(R.color.Brown));
			}
		}
	}

	private void postSendRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("logId", logId + "");
		params.put("comment.comments", mCommentContent.getText().toString());
		HttpSender httpSender = new HttpSender(MoodCommentActivity.this, HttpFactory
				.getInstance().getHttpClient(), getString(R.string.action_commentlog_save),
				HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {
					@Override
					public void onReceive(String result, int... tags) {
						// Any reply other than the exact string true shows the failure tip, and
						// the screen closes either way.
						if (result.equals(TRUE)) {
							Utils.showTip(R.string.moodlog_comment_success, false);
						} else {
							Utils.showTip(R.string.moodlog_comment_failure, false);
						}
						finish();
					}

					@Override
					public void onFail(String result, int... tags) {
						Utils.showTip(R.string.error_msg_invalid, false);
						Debug.Log(result);
					}
				}, new int[] { -1 });
		HttpFactory.getDialogInstance(MoodCommentActivity.this).execRequestShowProgress(httpSender);
	}
}
