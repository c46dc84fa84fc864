/*
 * Shows a set of shortcut rows, wires one shared click listener to all five, and routes taps by
 * row id. The photograph, camera and record rows only show a hint tip. The contacts and setting
 * rows open ContactionActivity and SettingActivity.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.ContactionActivity;
import com.aldelin.sgcp.android.activity.SettingActivity;
import com.aldelin.sgcp.util.Utils;

public class ConvenientFragment extends NewMoudleBaseFragment {

	private RelativeLayout rlPhotograph, rlCamera, rlRecord, rlContacts, rlSetting;

	private View mConView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent container, so the layout root's own layout params are not
		// applied from a container. The five rows are looked up from this view before any listener
		// is attached.
		mConView = inflater.inflate(R.layout.fragment_convenient, null);

		rlPhotograph = (RelativeLayout) mConView.findViewById(R.id.rl_photograph);
		rlCamera = (RelativeLayout)mConView.findViewById(R.id.rl_camera);
		rlRecord = (RelativeLayout)mConView.findViewById(R.id.rl_record);
		rlContacts = (RelativeLayout)mConView.findViewById(R.id.rl_contacts);
		rlSetting = (RelativeLayout)mConView.findViewById(R.id.rl_setting);
		
		
		rlPhotograph.setOnClickListener(onClick);
		rlCamera.setOnClickListener(onClick);
		rlRecord.setOnClickListener(onClick);
		rlContacts.setOnClickListener(onClick);
		rlSetting.setOnClickListener(onClick);

		return mConView;

		
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Created by a field initializer when the fragment is constructed, so it already exists by the
	 * time onCreateView attaches it to the rows. It dispatches on the tapped row's id, and each of
	 * the five row ids has a case.
	 */
	View.OnClickListener onClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_photograph:
				Utils.showTip(R.string.hint,false);
				break;
			case R.id.rl_camera:
				Utils.showTip(R.string.hint,false);
				break;
			case R.id.rl_record:
				Utils.showTip(R.string.hint,false);
				break;
			case R.id.rl_contacts:
				// Contacts and setting are the only rows that leave this screen. Each starts its
				// activity using the host activity as context.
				Intent intent=new Intent(getActivity(), ContactionActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_setting:
				Intent it=new Intent(getActivity(), SettingActivity.class);
				startActivity(it);
				
			}

			
		}
	};
}
