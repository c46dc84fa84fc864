/*
 * Two-level picker: one list shows nine object big types, the other shows the subtypes that
 * BaseInfoTables.keyTablesMaps gives for the chosen big type. Tapping a big type refills the
 * subtype list and moves the check mark to the tapped row. Tapping a subtype hands both keys to
 * the SearchServiceObjFragment in the same activity, then hides the org and object picker
 * fragments and shows the search. Names and keys are kept in parallel arrays, so a clicked
 * position indexes both.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.BaseInfoTables;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceObjSelectTypeFragment extends Fragment implements View.OnClickListener {

	private ListView objType;
	private ListView subObjType;

	/**
	 * Display names are built in the same order as objTypeKey, so row i shows the name of key i.
	 */
	private String[] objTypeName = new String[]{
			BaseInfoTables.getTypeDisplayNames("IMPORTANTPERSONNEL"),
			BaseInfoTables.getTypeDisplayNames("CIVIL"),
			BaseInfoTables.getTypeDisplayNames("BIRTH"),
			BaseInfoTables.getTypeDisplayNames("UNEMPLOY"),
			BaseInfoTables.getTypeDisplayNames("idleYouth"),
			BaseInfoTables.getTypeDisplayNames("actualCompany"),
			BaseInfoTables.getTypeDisplayNames("doubleNew"),
			BaseInfoTables.getTypeDisplayNames("IMPORTANTPLACE"),
			BaseInfoTables.getTypeDisplayNames("ACTUALHOUSE")};
	private String[] objTypeKey = {"IMPORTANTPERSONNEL", "CIVIL", "BIRTH", "UNEMPLOY", "idleYouth", "actualCompany", "doubleNew", "IMPORTANTPLACE", "ACTUALHOUSE"};
	private String[] subObjTypeName;
	private String[] subObjTypeKey;
	private String objectBigType;
	/**
	 * The row last checked, unchecked before the next one is marked so that only one big type
	 * shows as selected.
	 */
	private CheckedTextView lastCheckedTV;
	private View mCreateView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mCreateView = inflater.inflate(R.layout.fragment_select_object_layout, container, false);
		initView();
		setHasOptionsMenu(true);
		return mCreateView;
	}

	private void initView() {
		objType = (ListView) mCreateView.findViewById(R.id.obj_type);
		subObjType = (ListView) mCreateView.findViewById(R.id.sub_obj_type);
		// The default matches the subtype list filled at the end of this method, so a subtype can
		// be picked before any big type is tapped, though no row is checked yet.
		objectBigType = objTypeKey[0];
		objType.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
				fillSubObjType(objTypeKey[position]);
				objectBigType = objTypeKey[position];
				if (lastCheckedTV != null) {
					lastCheckedTV.setChecked(false);
				}
				((CheckedTextView) view).setChecked(true);
				lastCheckedTV = (CheckedTextView) view;
			}
		});
		subObjType.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				// All three fragments must be in the host layout under these ids; the search
				// fragment receives its type before it is shown, so its headings are set first.
				SearchServiceObjFragment ssof = ((SearchServiceObjFragment) fm.findFragmentById(R.id.fragment_search));
				ssof.setObjType(objectBigType);
				ssof.setSubObjType(subObjTypeKey[position]);
				fragmentTransaction.hide(fm.findFragmentById(R.id.fragment_select_org));
				fragmentTransaction.hide(fm.findFragmentById(R.id.fragment_select_obj));
				fragmentTransaction.show(ssof);
				fragmentTransaction.commit();
			}
		});
		fillObjType();
		fillSubObjType(objTypeKey[0]);
	}

	/*
	 * 填充objType列表
	 */
	private void fillObjType() {
		ArrayAdapter<String> objAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.listview_item,
				objTypeName);
		objType.setAdapter(objAdapter);
	}

	/*
	 * 填充subObjType列表
	 */
	private void fillSubObjType(final String id) {
		// Subtypes appear in the key iteration order of the map; each key is stored next to its
		// display name so a click position maps back to the key.
		Map<String, String> keyMap = BaseInfoTables.keyTablesMaps.get(id);
		List<String> keyList = new ArrayList<String>(keyMap.keySet());
		subObjTypeName = new String[keyList.size()];
		subObjTypeKey = new String[keyList.size()];
		for (int i = 0; i < keyList.size(); i++) {
			String valueKey = keyList.get(i);
			subObjTypeName[i] = BaseInfoTables.getTypeDisplayNames(valueKey);
			subObjTypeKey[i] = valueKey;
		}
		ArrayAdapter<String> subObjAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.listview_item1, subObjTypeName);
		subObjType.setAdapter(subObjAdapter);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = ((ActionBarActivity) getActivity())
				.getSupportActionBar();
		actionBar.setTitle(R.string.service_object);
		// Enables the up arrow, whose click onOptionsItemSelected handles by finishing the
		// activity.
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

}
