/*
 * Lists the Office_moudle entries of the raw newmoudles XML in a ListView. It uses
 * NewMoudleListAdapter and passes this fragment to the adapter. The XML is parsed again every time
 * onCreateView runs.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.NewMoudleListAdapter;
import com.aldelin.sgcp.bean.Moudle;

import java.util.ArrayList;
import java.util.List;

public class NewMoudleOfficeFragment extends NewMoudleBaseFragment {
	private View newMoudleView = null;
	private ListView newMoudle_listView = null;
	private NewMoudleListAdapter moudle_office_adapter = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		newMoudleView = inflater.inflate(R.layout.newmoudle_main_layout,
				container, false);
		initView();
		return newMoudleView;
	}

	private void initView() {
		newMoudle_listView = (ListView) newMoudleView
				.findViewById(R.id.newmoudle_listView);
		moudle_office_adapter = new NewMoudleListAdapter(getActivity(),
				moudleInfo(), this);
		newMoudle_listView.setAdapter(moudle_office_adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private List<Moudle> moudleInfo() {
		List<Moudle> moudleList = new ArrayList<Moudle>();
		// prepareData returns an empty list on any parse error, so the list view then shows no
		// rows.
		moudleList = prepareData(R.raw.newmoudles, "Office_moudle");
		return moudleList;
	}
}
