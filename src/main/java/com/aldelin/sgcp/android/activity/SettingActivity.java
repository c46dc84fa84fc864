package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.SettingCommonFragment;
import com.aldelin.sgcp.android.framework.BaseActivity;

/**
 * Host of the settings pages: it opens on the settings home (SettingCommonFragment), and each
 * settings fragment replaces content_frame.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle(R.string.setting);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new SettingCommonFragment()).commit();
		}
	}
}
