package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.BasicDataMoudbleStatisticFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.CommonUtils;

/**
 * The one screen every module tap opens (extra "moudle"). A module with a statistics type shows
 * its statistics by organisation to a user above grid level; otherwise the module's own screen
 * opens with the extras "path", "moudle" and "name", and this one closes.
 */
public class BasicDataMoudleStatisticsActivity extends GridActivity {

	private BasicDataMoudbleStatisticFragment mStatisticFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Moudle moudle = (Moudle) getIntent().getSerializableExtra("moudle");
		mTitle = moudle.getName();
		setTitle(mTitle);
		if (!TextUtils.isEmpty(moudle.getmRequestMoudleName()) && !CommonUtils.isGridAccount()) {
			mStatisticFragment = new BasicDataMoudbleStatisticFragment();
			Bundle arguments = new Bundle();
			arguments.putSerializable("moudle", moudle);
			mStatisticFragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mStatisticFragment).commit();
			return;
		}
		if (moudle.getmClass() != null) {
			Intent intent = new Intent(this, moudle.getmClass());
			intent.putExtra("path", moudle.getPath());
			intent.putExtra("moudle", moudle);
			intent.putExtra("name", moudle.getName());
			startActivity(intent);
		}
		finish();
	}

	/** Back climbs the statistics up one organisation level; at the top the screen closes. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mStatisticFragment != null) {
			mStatisticFragment.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
