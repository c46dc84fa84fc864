/*
 * Sets up the main activity with a custom action bar, puts a home fragment in the content frame
 * the first time it is created, and gives the grid base class four modules, each pairing a
 * fragment with a name. The title, the drawer toggle and the settings button all work through the
 * inflated action bar view.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ContactFragment;
import com.aldelin.sgcp.android.fragment.HomeFragment;
import com.aldelin.sgcp.android.fragment.MapFragment;
import com.aldelin.sgcp.android.fragment.SearchFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Moudle;

import java.util.List;

/**
 * 引导页
 */
public class GuidanceActivity extends GridActivity implements View.OnClickListener {

	private View mActionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar view is inflated before super.onCreate, so any setTitle call made during
		// the base class setup already finds a view to write to.
		mActionView = LayoutInflater.from(this).inflate(
				R.layout.activity_guidance_actionbar, null);
		super.onCreate(savedInstanceState);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
		getSupportActionBar().setCustomView(mActionView, layout);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// The drawer icon and settings button are hidden. onClick still handles both ids for any
		// listener that is attached to them.
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mActionView.findViewById(R.id.guidance_icon).setVisibility(
				View.GONE);
		mActionView.findViewById(R.id.guidance_set).setVisibility(View.GONE);
		// The home fragment is added only on first creation. After a restart the fragment manager
		// restores the old one, so adding it again would put two home fragments in content_frame.
		if (savedInstanceState == null) {
			HomeFragment home = new HomeFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame, home, "homefragment")
					.commit();
		}
		((TextView) mActionView.findViewById(R.id.guidance_title)).setText(R.string.collect_info);
	}

	@Override
	protected void setMoudles(List<Moudle> moduleList) {
		// The list is cleared first so that repeated calls do not pile up duplicates. Fragments
		// and names are paired by index. For example, index 0 pairs a HomeFragment with the first
		// entry of guidance_module. The array needs at least four entries, or reading the names
		// throws ArrayIndexOutOfBoundsException.
		moduleList.clear();
		String[] modulesNames = getResources().getStringArray(
				R.array.guidance_module);
		Fragment[] mFragments = new Fragment[] { new HomeFragment(), new ContactFragment(),
				new MapFragment(), new SearchFragment() };
		for (int i = 0; i < mFragments.length; i++) {
			Moudle moudle = new Moudle();
			moudle.setMoudle(mFragments[i]);
			moudle.setName(modulesNames[i]);
			moduleList.add(moudle);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// The null check stops a title set before mActionView exists from throwing. That title is
		// dropped, not stored.
		if (mActionView != null) {
			((TextView) mActionView.findViewById(R.id.guidance_title))
					.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guidance_icon:
			// The drawer icon toggles the start drawer.
			if (mContentLayout.isDrawerOpen(Gravity.START)) {
				mContentLayout.closeDrawer(Gravity.START);
			} else {
				mContentLayout.openDrawer(Gravity.START);
			}
			break;
		case R.id.guidance_set:
			Intent it = new Intent(GuidanceActivity.this, SettingActivity.class);
			startActivity(it);
			// SettingActivity opens with a slide animation: the new screen comes in from the right
			// and this one leaves to the left.
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

}
