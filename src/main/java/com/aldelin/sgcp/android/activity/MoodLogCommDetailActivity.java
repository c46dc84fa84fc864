/*
 * Passes a list of comments from the launching intent on to a MoodLogCommDetailFragment shown in
 * the content frame.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.MoodLogCommDetailFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.moodlog.CommentLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MoodLogCommDetailActivity extends GridActivity {
	private List<CommentLog> mLogList = new ArrayList<CommentLog>();
	private static final String COMMENTINFO = "commentInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// The extra is read as a serialized list of CommentLog; if it is missing, the null
			// result is passed on as the fragment argument.
			mLogList = (List<CommentLog>) intent.getSerializableExtra(COMMENTINFO);
			FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			MoodLogCommDetailFragment mMoodLogDetailFragment = new MoodLogCommDetailFragment();

			Bundle bundle = new Bundle();
			bundle.putSerializable(COMMENTINFO, (Serializable) mLogList);
			mMoodLogDetailFragment.setArguments(bundle);
			
			// replace runs on every creation, so after recreation a new fragment with the same
			// list takes the place of the restored one.
			mFragmentTransaction.replace(R.id.content_frame, mMoodLogDetailFragment);
			mFragmentTransaction.commit();
		}
	}
}
