package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Moudle;

/**
 * The one screen every module tap opens (extra "moudle"). It opens the module's own screen with
 * the extras "path", "moudle" and "name", then closes.
 */
public class BasicDataMoudleStatisticsActivity extends GridActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Moudle moudle = (Moudle) getIntent().getSerializableExtra("moudle");
		mTitle = moudle.getName();
		setTitle(mTitle);
		if (moudle.getmClass() != null) {
			Intent intent = new Intent(this, moudle.getmClass());
			intent.putExtra("path", moudle.getPath());
			intent.putExtra("moudle", moudle);
			intent.putExtra("name", moudle.getName());
			startActivity(intent);
		}
		finish();
	}
}
