/*
 * Opens ContactFragment in selection mode, handing it the individual and group contacts already
 * chosen, which arrive as intent extras. Back and the home button both close the activity with the
 * custom finish animation rather than stepping through fragments.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ContactFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;

import java.util.ArrayList;

public class SelectContacterActivity extends AppCompatActivity {

	private ArrayList<ContactMobileManage> mCheckedContacts = null;
	private ArrayList<ContactMobileManage> mCheckedGroupContacts = null;
	private static final String SELECTED_CONTACTS = "hasSelectedContacts";
	private static final String SELECTED_GROUP_CONTACTS = "hasSelectedGroupContacts";
	private static final String FROM_GROUP = "isFromGroup";
	private static final String ACTION = "action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_issue);

		Intent intent = getIntent();
		// Either list is null when its extra is missing, and a null list is left out of the
		// fragment arguments.
		mCheckedContacts = (ArrayList) intent.getSerializableExtra(SELECTED_CONTACTS);
		mCheckedGroupContacts = (ArrayList) intent.getSerializableExtra(SELECTED_GROUP_CONTACTS);
		gotoContactFragment();
	}

	private void gotoContactFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		if (mCheckedContacts != null) {
			bundle.putSerializable(SELECTED_CONTACTS, mCheckedContacts);
		}
		if (mCheckedGroupContacts != null) {
			bundle.putSerializable(SELECTED_GROUP_CONTACTS, mCheckedGroupContacts);
		}
		bundle.putSerializable(ACTION, Action.Select);
		// The bundle was just built without this key, so the default applies and isFromGroup is
		// always false.
		bundle.putBoolean(FROM_GROUP, bundle.getBoolean(FROM_GROUP, false));
		ContactFragment contactFragment = new ContactFragment();
		contactFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.content_frame, contactFragment);
		// The transaction is on the back stack, but Back closes the activity (see onBackPressed)
		// rather than popping the only fragment.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// Finishing directly avoids popping the only fragment, which would leave the content frame
		// empty.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		// Both the platform home id and the app's own home id close the screen; the call still
		// goes on to the superclass.
		case R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
