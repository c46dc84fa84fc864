/*
 * Searches either service objects or team members by name and shows the matches in a checkable
 * list; the checked rows go back to the host activity as its result. The host's isSelectMembers
 * flag picks the mode, which decides the request sent from onClick, the column headings and the
 * adapter display code in objectType. setObjType and setSubObjType must be called before an object
 * search, because their values are sent as request fields; setObjType also rewrites the headings,
 * so it needs the views built in onCreateView. Each response replaces the shared adapter field,
 * and the OK button reads the checked rows from whatever adapter is current.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.SelectServiceObjectActivity;
import com.aldelin.sgcp.android.adapter.ServiceObjAdapter;
import com.aldelin.sgcp.bean.AutoCompleteData;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.ServiceObjectPopulationVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchServiceObjFragment extends Fragment implements View.OnClickListener {

	private View mCreateView;

	private ListView listView;

	private String objType;

	private String subObjType;

	private TextView mTitle1;

	private TextView mTitle2;

	private TextView btnSearch;

	private ActionBar actionBar;

	private EditText searchName;

	private LinearLayout layoutTitle;

	private LinearLayout layoutResult;

	private ServiceObjAdapter<Object> adapter;

	/**
	 * Set only when the host is a SelectServiceObjectActivity; every use checks for null, so under
	 * any other host the fragment stays in object mode and falls back to the current org.
	 */
	private SelectServiceObjectActivity activity;

	/**
	 * Display code handed to ServiceObjAdapter: 0 for person types, 1 for houses, 2 for places, 3
	 * for team members, chosen by setObjType or by initView in member mode.
	 */
	private byte objectType = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SelectServiceObjectActivity) {
			this.activity = (SelectServiceObjectActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires an ActionBarActivity host; the mask and flags together keep the title
		// shown and clear the home icon.
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE,
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCreateView = inflater.inflate(R.layout.fragment_search_serviceobj,
				container, false);
		initView();
		setHasOptionsMenu(true);
		return mCreateView;
	}

	private void initView() {
		searchName = (EditText) mCreateView.findViewById(R.id.serach_name);
		btnSearch = (TextView) mCreateView.findViewById(R.id.btn_search);
		mTitle1 = (TextView) mCreateView.findViewById(R.id.tv1);
		mTitle2 = (TextView) mCreateView.findViewById(R.id.tv2);
		listView = (ListView) mCreateView.findViewById(R.id.obj_listview);
		layoutTitle = (LinearLayout) mCreateView.findViewById(R.id.layout_title);
		layoutResult = (LinearLayout) mCreateView.findViewById(R.id.listView_layout);

		btnSearch.setOnClickListener(this);
		mCreateView.findViewById(R.id.ok).setOnClickListener(this);

		// Member mode sets its headings and code 3 here as well, so they are right even if
		// setObjType is never called.
		if (null != activity && activity.isSelectMembers()) {
			mTitle1.setText("姓名");
			mTitle2.setText("所属团队");
			objectType = 3;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both table areas start hidden on every resume and are shown again only by a search that
		// returns rows.
		layoutTitle.setVisibility(View.INVISIBLE);
		layoutResult.setVisibility(View.INVISIBLE);
		if (null != activity && activity.isSelectMembers()) {
			actionBar.setTitle(R.string.service_record_members);
		} else {
			actionBar.setTitle(R.string.service_object);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case android.R.id.home:
				getActivity().finish();
				break;
			case R.id.ok:
				Intent intent = new Intent();
				// With no adapter, or no checked rows, the result is still RESULT_OK, but the
				// intent carries no extras.
				if (null != adapter && null != adapter.getCheckedObj()) {
					intent.putExtra("objBigType", objType);
					intent.putExtra("objList", adapter.getCheckedObj());
				}
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				break;
			case R.id.btn_search:
				if (null != activity && activity.isSelectMembers()) {
					requestMembers();
				} else {
					requestObjSearch();
				}
				break;
		}
	}

	private void requestObjSearch() {
		HashMap<String, String> mSearchParams = new HashMap<String, String>();
		// If the setters were never called these values are null; HashMap accepts null values.
		mSearchParams.put("serviceObjectVo.objectType", subObjType);
		mSearchParams.put("serviceObjectVo.objectBigType", objType);
		String orgId = null;
		if (activity != null) {
			orgId = activity.getOrgId();
		}
		// Fallback order: the host's org id first, then the current org from CommonVariable,
		// turned into a string by appending "".
		if (orgId == null) {
			orgId = CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "";
		}
		mSearchParams.put("serviceObjectVo.organization.id", orgId);
		mSearchParams.put("serviceObjectVo.name", searchName.getText().toString());

		HttpFactory
				.getDialogInstance(getActivity())
				.execRequestShowProgress(
						new HttpSender(
								getActivity(),
								HttpFactory.getInstance().getHttpClient(),
								getActivity().getResources()
										.getString(
												R.string.action_service_search_object),
								HttpUtils.constructParameter(mSearchParams),
								null, false, true, new HttpCallback() {

									@SuppressWarnings({ "unchecked", "rawtypes" })
									@Override
									public void onReceive(String result, int... tags) {
										try {
											// Dates in the response are read in year-month-day
											// form.
											Gson gson = new GsonBuilder()
													.setDateFormat(
															"yyyy-MM-dd")
													.create();
											// The anonymous TypeToken keeps the generic argument,
											// so each row is built as a ServiceObjectPopulationVo
											// rather than a map.
											GridPage<ServiceObjectPopulationVo> objects = gson
													.fromJson(
															result,
															new TypeToken<GridPage<ServiceObjectPopulationVo>>() {
															}.getType());
											// With zero records the table is hidden and the
											// previous adapter is dropped, so OK returns no
											// rows from the earlier search.
											if (objects.getRecords() == 0) {
												Utils.showTip("没有数据!", false);
												adapter = null;
												layoutTitle.setVisibility(View.INVISIBLE);
												layoutResult
														.setVisibility(View.INVISIBLE);
											} else {
												layoutTitle.setVisibility(View.VISIBLE);
												layoutResult
														.setVisibility(View.VISIBLE);
												// The raw ArrayList cast lets the typed rows go into
												// the Object-typed adapter, and objectType tells it
												// which columns to fill.
												adapter = new ServiceObjAdapter(
														getActivity(),
														(ArrayList) objects
																.getRows(),
														objectType);
												listView.setAdapter(adapter);
											}
										} catch (Exception e) {
											// Malformed JSON lands here, as does a null body,
											// because fromJson then returns null and getRecords
											// throws; both cases clear the adapter like an empty
											// result.
											e.printStackTrace();
											Utils.showTip("数据解析失败!", false);
											adapter = null;
											layoutTitle.setVisibility(View.INVISIBLE);
											layoutResult.setVisibility(View.INVISIBLE);
										}
									}

									@Override
									public void onFail(String result, int... tags) {
										// The adapter and table are left as the previous search
										// set them, so OK still returns the earlier selection.
										Utils.showTip(result, false);
									}
								}, new int[]{0}));
	}

	private void requestMembers() {
		Map<String, String> params = new HashMap<String, String>();
		// Unlike the object search, this always uses the current org and ignores the host's org
		// id.
		params.put("serviceTeamMemberVo.org.id", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "");
		params.put("serviceTeamMemberVo.nameKey", searchName.getText().toString());

		HttpFactory
				.getDialogInstance(getActivity())
				.execRequestShowProgress(
						new HttpSender(getActivity(),
								HttpFactory.getInstance().getHttpClient(),
								getActivity().getString(R.string.action_service_search_team),
								HttpUtils.constructParameter(params),
								null, false, true, new HttpCallback() {
									@SuppressWarnings({ "unchecked", "rawtypes" })
									@Override
									public void onReceive(String result, int... tags) {
										Gson gson = new GsonBuilder()
												.setDateFormat("yyyy-MM-dd")
												.create();
										try {
											// Member rows are read as AutoCompleteData and shown
											// with code 3, set in initView or setObjType.
											GridPage<AutoCompleteData> mMembers = gson.fromJson(result, new TypeToken<GridPage<AutoCompleteData>>() {
											}.getType());
											if (mMembers.getRecords() == 0) {
												Utils.showTip("没有数据!", false);
												adapter = null;
												layoutTitle.setVisibility(View.INVISIBLE);
												layoutResult.setVisibility(View.INVISIBLE);
											} else {
												layoutTitle.setVisibility(View.VISIBLE);
												layoutResult.setVisibility(View.VISIBLE);
												adapter = new ServiceObjAdapter(getActivity(), (ArrayList) mMembers.getRows(), objectType);
												listView.setAdapter(adapter);
											}
										} catch (Exception e) {
											e.printStackTrace();
											Utils.showTip("数据解析失败!", false);
											adapter = null;
											layoutTitle.setVisibility(View.INVISIBLE);
											layoutResult.setVisibility(View.INVISIBLE);
										}

									}

									@Override
									public void onFail(String result, int... tags) {
										Utils.showTip(result, false);
									}
								}, new int[]{0}));
	}

	/*
	 * 处理ActionBar左上角返回按钮的点击
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().finish();
				break;
		}
		// Home closes the activity and the item is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	public String getObjType() {
		return objType;
	}

	public void setObjType(String objType) {
		this.objType = objType;
		// The keys match those in ServiceObjSelectTypeFragment; for example "IMPORTANTPLACE" gets
		// the place headings and code 2, while "CIVIL" falls to the last branch with code 0.
		if ("ACTUALHOUSE".equals(objType)) {
			mTitle1.setText("房屋地址");
			mTitle2.setText("详细类型");
			objectType = 1;
		} else if ("doubleNew".equals(objType) || "IMPORTANTPLACE".equals(objType)
				|| "actualCompany".equals(objType)) {
			mTitle1.setText("场所名称");
			mTitle2.setText("类型");
			objectType = 2;
		} else {
			mTitle1.setText("姓名");
			mTitle2.setText("身份证号");
			objectType = 0;
		}

		// Member mode overrides whatever the type branches chose.
		if (null != activity && activity.isSelectMembers()) {
			mTitle1.setText("姓名");
			mTitle2.setText("所属团队");
			objectType = 3;
		}
	}

	public String getSubObjType() {
		return subObjType;
	}

	public void setSubObjType(String subObjType) {
		// Only stored here; requestObjSearch sends it as serviceObjectVo.objectType.
		this.subObjType = subObjType;
	}

}
