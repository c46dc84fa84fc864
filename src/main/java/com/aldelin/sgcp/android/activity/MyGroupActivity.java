/*
 * Opens GroupListFragment for choosing a group, forwarding from the intent the current selection
 * and the contacts already picked from groups. The extras are read on every creation. The fragment
 * is added only on the first, because after recreation the fragment manager restores it along with
 * its arguments.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.GroupListFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;

import java.util.ArrayList;

public class MyGroupActivity extends AppCompatActivity {
	private static final String SELECTGROUP = "selectGroup";
	private static final String HAS_SELECTED_GROUPCONTACTS = "hasSelectedGroupContacts";
	/**
	 * When extras exist this is replaced by the intent's value, which is null if that key is
	 * absent; gotoGroupListFragment then leaves it out.
	 */
	private ArrayList<ContactMobileManage> hasSelectedGroupContactList = new ArrayList<ContactMobileManage>();
	private Action selectGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_content);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectGroup = (Action) bundle.getSerializable(SELECTGROUP);
			hasSelectedGroupContactList = (ArrayList) bundle
					.getSerializable(HAS_SELECTED_GROUPCONTACTS);
		}
		if (savedInstanceState == null) {
			gotoGroupListFragment();
		}

		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private void gotoGroupListFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		GroupListFragment fragment = new GroupListFragment();
		Bundle mBundle = new Bundle();
		// selectGroup is stored even when null, so the fragment's arguments always contain that
		// key.
		mBundle.putSerializable(SELECTGROUP, selectGroup);
		if (hasSelectedGroupContactList != null) {
			mBundle.putSerializable(HAS_SELECTED_GROUPCONTACTS, hasSelectedGroupContactList);
		}
		fragment.setArguments(mBundle);
		ft.add(R.id.fragment_container, fragment);
		ft.commit();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}
}
