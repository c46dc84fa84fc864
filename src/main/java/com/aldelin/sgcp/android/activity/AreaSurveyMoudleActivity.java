/*
 * Shows the area survey module inside GridActivity. onCreate inflates a custom action bar view,
 * onResume puts an AreaSurveyMoudleFragment into content_frame, setTitle writes titles into that
 * view, and home clicks toggle the inherited start-edge drawer.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.AreaSurveyMoudleFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

public class AreaSurveyMoudleActivity extends GridActivity
		implements View.OnClickListener {
	private View mActionView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 mActionView = LayoutInflater.from(this)
				.inflate(R.layout.activity_guidance_actionbar, null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This tag must match the one given to replace below, so later resumes find the fragment
		// and do not add a second one.
		if (getSupportFragmentManager().findFragmentByTag("areasurveymoudleFragmet") == null) {
			AreaSurveyMoudleFragment areaSurveyMoudleFragmet = new AreaSurveyMoudleFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, areaSurveyMoudleFragmet, "areasurveymoudleFragmet")
					.commit();
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Titles set before onCreate assigns mActionView are dropped; super is not called, so only
		// the action view's text changes.
		if (mActionView != null) {
			TextView textView = (TextView) mActionView
					.findViewById(R.id.guidance_title);
			textView.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case android.R.id.home:
			case R.id.home:
				// Both home ids close the drawer if it is open at the start edge and open it
				// otherwise.
				if (mContentLayout.isDrawerOpen(Gravity.START)) {
					mContentLayout.closeDrawer(Gravity.START);
				} else {
					mContentLayout.openDrawer(Gravity.START);
				}
				break;
		}
	}
}
