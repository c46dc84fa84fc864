package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ServiceRecordFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.ServiceRecord;

/**
 * 服务记录: hosts ServiceRecordFragment in the org-drawer screen. With "data_id" (a search
 * result) the list opens that record's view, as its own view action does.
 */
public class ServiceRecordActivity extends GridActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			ServiceRecordFragment list = new ServiceRecordFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, list);
			fragmentTransaction.commitNow();
			String id = getIntent().getStringExtra("data_id");
			if (id != null) {
				ServiceRecord record = new ServiceRecord();
				record.setId(id);
				list.viewAction(record);
			}
		}
	}
}
