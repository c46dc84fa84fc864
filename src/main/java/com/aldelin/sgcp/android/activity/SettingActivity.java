package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.BaseActivity;

/**
 * Host of the settings pages: each settings fragment replaces content_frame. The settings home
 * (SettingCommonFragment) is put there once that fragment is in the build.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle(R.string.setting);
	}
}
