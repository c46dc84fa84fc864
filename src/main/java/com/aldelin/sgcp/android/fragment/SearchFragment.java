/*
 * Shows the fragment_setting_safe layout, inflated without a parent and rebuilt on every
 * onCreateView call.
 */
package com.aldelin.sgcp.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelin.sgcp.R;

public class SearchFragment extends Fragment {
	
	private View mCreateView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCreateView =inflater.inflate(R.layout.fragment_setting_safe,null);
		return mCreateView;
	}
}
