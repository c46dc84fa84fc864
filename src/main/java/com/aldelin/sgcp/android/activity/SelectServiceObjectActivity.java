/*
 * Hosts three fragments declared in the layout: an object-type list, an organisation chooser and a
 * search list. It switches between them by hiding and showing them in fragment transactions. The
 * "isSelectMembers" extra picks the mode: when true, the header is hidden and the search fragment
 * is shown; otherwise the two checked text views act as tabs that swap the object and organisation
 * fragments. The organisation fragment reports choices through onOrgChanged, which relabels the
 * tab and stores the id that callers read back through getOrgId.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ServiceObjectSelectOrgFragment;

/**
 * 选择服务人群
 * 
 *
 */
public class SelectServiceObjectActivity extends ActionBarActivity implements
		android.view.View.OnClickListener, ServiceObjectSelectOrgFragment.OnOrgChangedListener {

	private CheckedTextView ctvObjType;
	private CheckedTextView ctvOrg;
	private Fragment selectObjFragment;
	private Fragment selectOrgFragment;
	private Fragment searchObjFragment;
	private FragmentManager fm;
	private FragmentTransaction fragmentTransaction;
	private String orgId;
	/**
	 * Set once in onCreate from the intent; exposed through isSelectMembers().
	 */
	private boolean isSelectMembers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Must be read before initView, which branches on it.
		isSelectMembers = intent.getBooleanExtra("isSelectMembers", false);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_select_serviceobj_layout);

		final ActionBar actionBar = getSupportActionBar();
		// The mask covers SHOW_TITLE and SHOW_HOME but only SHOW_TITLE is set, so the title shows
		// and the home icon is turned off; the up arrow is enabled separately below.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE,
				ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setDisplayHomeAsUpEnabled(true);
		fm = getSupportFragmentManager();
		initView();

		// The fragments must be found by initView before this transaction; the organisation
		// fragment starts hidden in both modes.
		fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.hide(selectOrgFragment);

		if (isSelectMembers) {
			fragmentTransaction.hide(selectObjFragment);
			fragmentTransaction.show(searchObjFragment);
		} else {
			fragmentTransaction.hide(searchObjFragment);
			fragmentTransaction.show(selectObjFragment);
		}
		fragmentTransaction.commit();
	}

	private void initView() {
		if (isSelectMembers) {
			LinearLayout headLayout = (LinearLayout) findViewById(R.id.head_layout);
			headLayout.setVisibility(View.GONE);
		} else {
			// The tab views are only looked up and given click listeners in this non-members
			// branch.
			ctvObjType = (CheckedTextView) findViewById(R.id.ctv_obj_type);
			ctvOrg = (CheckedTextView) findViewById(R.id.ctv_org);
			ctvObjType.setOnClickListener(this);
			ctvOrg.setOnClickListener(this);
		}
		// The fragments come from the layout, so they are found by id rather than created here.
		selectObjFragment = fm.findFragmentById(R.id.fragment_select_obj);
		selectOrgFragment = fm.findFragmentById(R.id.fragment_select_org);
		searchObjFragment = fm.findFragmentById(R.id.fragment_search);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ctv_org:
			// Acts only when the tapped tab is not checked: it restyles both tabs, then shows the
			// organisation fragment and hides the other two in a single transaction.
			if (!ctvOrg.isChecked()) {
				resetCTVState(ctvObjType, false);
				resetCTVState(ctvOrg, true);
				fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.hide(selectObjFragment);
				fragmentTransaction.hide(searchObjFragment);
				fragmentTransaction.show(selectOrgFragment);
				fragmentTransaction.commit();
			}
			break;
		case R.id.ctv_obj_type:
			if (!ctvObjType.isChecked()) {
				resetCTVState(ctvObjType, true);
				resetCTVState(ctvOrg, false);
				fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.hide(selectOrgFragment);
				fragmentTransaction.hide(searchObjFragment);
				fragmentTransaction.show(selectObjFragment);
				fragmentTransaction.commit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Restyles a tab as selected or not by changing its text colour and right-hand arrow drawable;
	 * it leaves the view's checked state unchanged.
	 */
	private void resetCTVState(CheckedTextView ctv, boolean isChecked) {
		if (isChecked) {
			ctv.setTextColor(getResources().getColor(R.color.issue_title));
			ctv.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.arrow_down_checked),
					null);
		} else {
			ctv.setTextColor(getResources().getColor(R.color.issue_type_txt));
			ctv.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.arrow_down), null);
		}
	}

	/**
	 * 组织机构切换回调
	 * 
	 */
	@Override
	public void onOrgChanged(String level, String orgId) {
		// The level text becomes the organisation tab label, and orgId is kept for getOrgId.
		ctvOrg.setText(level);
		this.orgId = orgId;
	}

	public String getOrgId() {
		return this.orgId;
	}

	public boolean isSelectMembers() {
		return isSelectMembers;
	}
}
