package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ContactFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

/**
 * Contacts directory opened from the shortcuts page. It is a GridActivity, so the organisation
 * drawer is at hand; the contacts list (ContactFragment, view mode) goes into content_frame.
 */
public class ContactionActivity extends GridActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle = getString(R.string.contacts);
		setTitle(mTitle);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ContactFragment()).commit();
	}
}
