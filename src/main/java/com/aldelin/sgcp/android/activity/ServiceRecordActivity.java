package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ServiceRecordFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

/**
 * 服务记录: hosts ServiceRecordFragment in the org-drawer screen.
 */
public class ServiceRecordActivity extends GridActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, new ServiceRecordFragment());
			fragmentTransaction.commit();
		}
	}
}
