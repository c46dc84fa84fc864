/*
 * Hosts MoodLogFragment in the GridActivity content frame.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.MoodLogFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

public class MoodLogActivity extends GridActivity {
	
	private MoodLogFragment mMoodLogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores it, and mMoodLogFragment stays null.
		if (savedInstanceState == null) {
			FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			mMoodLogFragment = new MoodLogFragment();
			mFragmentTransaction.replace(R.id.content_frame, mMoodLogFragment);
			mFragmentTransaction.commit();
		}
	}
}
