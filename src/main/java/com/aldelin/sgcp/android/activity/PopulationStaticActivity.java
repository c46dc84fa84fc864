/*
 * Shows PopulationStaticFragment in the GridActivity content frame with the home button enabled.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.PopulationStaticFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

public class PopulationStaticActivity extends GridActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// There is no saved-state check, so each creation, including recreation, replaces the
		// restored fragment with a new one.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		PopulationStaticFragment mFragment = new PopulationStaticFragment();
		fragmentTransaction.replace(R.id.content_frame, mFragment);
		fragmentTransaction.commit();
		getSupportActionBar().setHomeButtonEnabled(true);
	}

}
