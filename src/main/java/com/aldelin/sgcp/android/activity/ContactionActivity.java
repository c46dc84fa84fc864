package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;

/**
 * Contacts directory opened from the shortcuts page. It is a GridActivity, so the organisation
 * drawer is at hand; the contacts list (ContactFragment, view mode) goes into content_frame once
 * that fragment is in the build.
 */
public class ContactionActivity extends GridActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle = getString(R.string.contacts);
		setTitle(mTitle);
	}
}
