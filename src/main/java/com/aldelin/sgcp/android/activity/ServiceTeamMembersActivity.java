/*
 * Shows ServiceTeamMembersFragment in the GridActivity content frame, with the transaction on the
 * back stack.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ServiceTeamMembersFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

public class ServiceTeamMembersActivity extends GridActivity {
	private FragmentTransaction mFragmentTransaction;
	private ServiceTeamMembersFragment mServiceTeamMembersFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mServiceTeamMembersFragment = new ServiceTeamMembersFragment();
		mFragmentTransaction.replace(R.id.content_frame, mServiceTeamMembersFragment);
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commit();
		
	}

	@Override
	public void onBackPressed() {
		// The superclass first pops the back-stacked fragment, then finish closes the activity, so
		// a single Back both removes the fragment and leaves the screen.
		super.onBackPressed();
		finish();
	}
}
