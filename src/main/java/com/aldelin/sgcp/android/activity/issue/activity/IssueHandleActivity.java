/*
 * Hosts IssueHandleFragment and passes the launching bundle to it unchanged as fragment arguments.
 * The fragment is added with a back-stack entry, and the back key finishes the whole activity
 * instead of popping that entry.
 */
package com.aldelin.sgcp.android.activity.issue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.IssueHandleFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

public class IssueHandleActivity extends GridActivity {
	public static void start(Context context, Bundle bundle) {
		Intent intent = new Intent(context, IssueHandleActivity.class);
		// Unlike the detail screen, no action flag is added; the fragment sees exactly the
		// caller's extras.
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		IssueHandleFragment ief = new IssueHandleFragment();
		ief.setArguments(getIntent().getExtras());
		fragmentTransaction.replace(R.id.content_frame, ief);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing here skips the fragment pop, so one press of back leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
