package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.DynamicworkFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

/**
 * Jurisdiction dynamic work or informatization progress (extras "moduleType" and "title"): the
 * list of DynamicworkFragment, with the organisation drawer at hand.
 */
public class DynamicworkActivity extends GridActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle = getIntent().getStringExtra("title");
		setTitle(mTitle);
		if (savedInstanceState == null) {
			DynamicworkFragment fragment = new DynamicworkFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}
}
