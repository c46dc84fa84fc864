/*
 * Shows the details of one service team. newInstance stores a bundle whose "id" onCreate turns
 * into the request parameter "serviceTeam.id". Each onResume starts a static AsyncTask that
 * fetches viewServiceTeam.json in the background and returns the raw string on the main thread.
 * There it is parsed by Gson into ServiceTeamInfo and bound to the text views. The team type label
 * comes from matching the team type id against a dictionary list read from the local database.
 */
package com.aldelin.sgcp.android.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.serviceteamnew.ServiceTeamInfo;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 服务团队详细信息的Fragment
 */
public class TeamServiceInfoFragment extends Fragment {

	/**
	 * Built once in onCreate and reused by every resume's request.
	 */
	private HashMap<String, String> mParams;
	private View mView;
	private TextView tv_teamName;
	private TextView tv_teamMembers;
	private TextView tv_teamType;
	private TextView tv_teamOrgName;
	private TextView tv_teamBuildTime;
	private TextView tv_teamSummary;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a GridActivity, or this cast fails.
		ActionBar actionBar = ((GridActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle("服务团队信息");
        actionBar.setDisplayShowHomeEnabled(false);
		// Requires arguments from newInstance; without a bundle, getArguments returns null and
		// this line throws.
		String id = (String) getArguments().get("id");

		mParams = new HashMap<>();
		mParams.put("serviceTeam.id", id);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_service_team_new_info, container, false);
		initView();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 更新数据
		new ServiceTeamInfoAsycTask(new ServiceTeamInfoAsycTask.OnResponseListener() {
			@Override
			public void onResult(String result) {
				ServiceTeamInfo serviceTeamInfo = paeseData(result);
				bindData(serviceTeamInfo);
			}
		}).execute(mParams);
	}

	/**
	 * 绑定数据
	 */
	private void bindData(ServiceTeamInfo bean) {
		// Skips binding when no view exists yet, or when Gson produced null, as it does for a null
		// response string.
		if (null == mView || bean == null)
			return;
		tv_teamName.setText(bean.getTeamName());
		// Converted to a String, so setText takes text rather than a resource id.
		tv_teamMembers.setText(bean.getAllTeamMembers()+"");
		tv_teamOrgName.setText((bean.getOrg() != null) ? bean.getOrg().getOrgName() : "");
		tv_teamBuildTime.setText(bean.getBuildDate());
		tv_teamSummary.setText(bean.getRemark());
		List<PropertyDict> list = null;
		DatabaseOperate dbo = new DatabaseOperate(GlobalApplication.getInstance());
		list = dbo.getDictionary("服务团队类型-插件");
		PropertyDict dict = null;
		// Scans the whole list and keeps the last entry whose id matches; with no match the type
		// label is left blank.
		for (int i = 0; i < list.size(); i++) {
			PropertyDict propertyDict = list.get(i);
			if (TextUtils.equals(bean.getTeamType().getId(), propertyDict.getId())) {
				dict = propertyDict;
			}
		}
		tv_teamType.setText((dict != null) ? dict.getDisplayName() : "");
	}

	/**
	 * 解析
	 */
	private ServiceTeamInfo paeseData(String json) {
		// Maps the JSON fields onto ServiceTeamInfo by name; a null string gives null.
		Gson gson = new Gson();
		return gson.fromJson(json, ServiceTeamInfo.class);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		if (null == mView)
			return;
		tv_teamName = (TextView) mView.findViewById(R.id.service_team_info_tv_team_name);
		tv_teamMembers = (TextView) mView.findViewById(R.id.service_team_info_tv_team_members);
		tv_teamType = (TextView) mView.findViewById(R.id.service_team_info_tv_team_type);
		tv_teamOrgName = (TextView) mView.findViewById(R.id.service_team_info_tv_team_orgname);
		tv_teamBuildTime = (TextView) mView.findViewById(R.id.service_team_info_tv_team_builddate);
		tv_teamSummary = (TextView) mView.findViewById(R.id.service_team_info_tv_team_summary);
	}

	/**
	 * The bundle is expected to carry the team id under "id", which onCreate reads.
	 */
	public static TeamServiceInfoFragment newInstance(Bundle bundle) {
		TeamServiceInfoFragment fragment = new TeamServiceInfoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Static nested class, so the task holds no implicit reference to the fragment; results flow
	 * back only through the listener.
	 */
	private static class ServiceTeamInfoAsycTask extends AsyncTask<HashMap<String, String>, Integer, String> {
		private interface OnResponseListener {
			void onResult(String result);
		}

		private final OnResponseListener meRsponseListener;

		public ServiceTeamInfoAsycTask(OnResponseListener onResponseListener) {
			meRsponseListener = onResponseListener;
		}

		@Override
		protected String doInBackground(HashMap<String, String>[] params) {
			// The request uses the application context, with parameters built from the map passed
			// to execute.
			HttpSender httpSender = new HttpSender(
				GlobalApplication.getInstance(),
				HttpFactory.getInstance().getHttpClient(),
				"/serviceTeam/serviceTeamManage/viewServiceTeam.json",
				HttpUtils.constructParameter(params[0]), null, false, true,
				null, 0);
			// Runs on the AsyncTask worker thread, so the blocking HTTP call stays off the main
			// thread.
			return httpSender.access();
		}

		@Override
		protected void onPostExecute(String s) {
			// onPostExecute runs on the main thread, which lets the listener update views
			// directly.
			meRsponseListener.onResult(s);
		}
	}
}
