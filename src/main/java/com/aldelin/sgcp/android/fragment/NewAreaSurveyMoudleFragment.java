/*
 * Builds a home screen that shows one of two layouts: a leader view with short lists of work,
 * information, publicity cases and to-do issues, or a statistics view with housing and population
 * counts plus issue counters. Loading starts when the fragment is visible. loadDatas starts a
 * background task that fetches the home page JSON, stores it in mHomePageInfo and posts a message
 * to ViewHandler. ViewHandler, on the main thread, passes the page to loadLeaderData or
 * loadCaderData, which fill the views and restart the image carousel from listUrl. Outside the
 * leader view, initMyIssueCount also fetches issue counters on each load and resume.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.AreaSurveyMoudleActivity;
import com.aldelin.sgcp.android.activity.DynamicworkActivity;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.android.activity.issue.activity.MyEventListActivity;
import com.aldelin.sgcp.android.activity.issue.activity.PendingIssuesActivity;
import com.aldelin.sgcp.android.adapter.CommonHomeAdapter;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.JobContent;
import com.aldelin.sgcp.bean.MobilePictureInfo;
import com.aldelin.sgcp.bean.NewHomePageInfo;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.CycleShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field below is bound once in initView and is read later by the data methods, the HTTP
 * callback and the handler, so onCreateView must have run before any of them.
 */
@SuppressLint("HandlerLeak")
public class NewAreaSurveyMoudleFragment extends NewMoudleBaseFragment implements
		View.OnClickListener {

	private CycleShowView cycleView;
	private ListView workListView;
	private ListView infoListView;
	private ListView propagandaCaseListView;
	private ListView todoEventListView;
	private LinearLayout workOrInfoLayout;
	private LinearLayout importEventLayout;
	private LinearLayout myIssueStaticLayout;
	private TextView propagandaCaseMore,toDoEventTextView;
	private TextView moreInfoTextView;
	private TextView todoEventMore;
	private TextView workMore;
	private TextView infoMore;
	private TextView statisticsType;
	private TextView houseCount;
	private TextView peopleCount;
	private TextView householdStaffCount;
	private TextView floatingPopulationCount;
	private TextView rentalHouseCount;
	private TextView rentalPeopleCount;
	private TextView dynamicWorkTextView;
	private TextView infoProgressTextView;
	private TextView propagandaCaseTextView;
	private LinearLayout moreDataLayout;
	private LinearLayout staticPlaceLayout1;
	private LinearLayout staticPlaceLayout2;
	private LinearLayout staticPlaceLayout3;
	/**
	 * Holds the large-image URLs for the carousel. It is shared by both load paths and rebuilt by
	 * initHomePageImage from each new response.
	 */
	private List<String> listUrl = new ArrayList<String>();

	/**
	 * The what codes that the tasks post and ViewHandler switches on: 0 and 2 carry a
	 * NewHomePageInfo in obj, and 1 carries nothing.
	 */
	private static final int LOADINFO_LEADER_MESSAGE_SUC = 0;
	private static final int LOADINFO_MESSAGE_FAILE = 1;
	private static final int LOADINFO_CADRE_MESSAGE_SUC = 2;
	/**
	 * Both tasks post to this handler from onPostExecute. It is created in onCreateView, so no
	 * task may start before that.
	 */
	private Handler handler;

	/**
	 * Each reference is set while its task runs and reset to null in onPostExecute or onCancelled.
	 */
	private LoadLeaderDateTask mLoadLeaderDateTask;
	private LoadPublicDataTask mLoadPublicDataTask;

	private View mContentView;
	private TextView mMyEventCountTv;

	private LinearLayout mMyEventLayout;

	private LinearLayout toDoLayout;
	private LinearLayout doneLayout;
	private LinearLayout losingAuditLayout;
	private LinearLayout finishLayout;
	private TextView toDoView;
	private TextView doneView;
	private TextView finishView;
	private TextView mClosingAuditNumTv;


	/**
	 * Written by whichever task last parsed a response, then handed to the handler as the message
	 * object.
	 */
	private NewHomePageInfo mHomePageInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied
		// against the container.
		mContentView = inflater.inflate(R.layout.newarea_survey_moudle_layout,
				null);
		// The handler is created before initView and before any task can post to it.
		handler = new ViewHandler();
		initView();
		return mContentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the carousel so it does not keep running after the fragment is gone.
		cycleView.stopPlay();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback resumes only when a later load reaches cycleView.startPlay, not on resume by
		// itself.
		cycleView.stopPlay();
	}

	/**
	 * The task is chosen by isLeader alone, while the layout uses canDisableIssueCount. A leader
	 * in a functional department therefore runs the leader task but sees the statistics layout.
	 */
	public void initCycleView() {
		if (CommonVariable.currentUser.isLeader()) {
			mLoadLeaderDateTask = new LoadLeaderDateTask(getActivity());
			mLoadLeaderDateTask.execute((Void) null);
		} else {
			mLoadPublicDataTask = new LoadPublicDataTask(getActivity());
			mLoadPublicDataTask.execute((Void) null);
		}

	}

	/**
	 * Binds every view, wires the click listeners, then shows either the leader sections or the
	 * statistics sections. The fragment itself handles the counter layouts and the "more" links.
	 */
	private void initView() {
		mMyEventCountTv = (TextView) mContentView.findViewById(R.id.tv_my_event_count);
		mClosingAuditNumTv = (TextView)mContentView.findViewById(R.id.tv_closing_audit);


		mMyEventLayout = (LinearLayout) mContentView.findViewById(R.id.layout_my_event);
		mMyEventLayout.setOnClickListener(this);

		toDoView = (TextView)mContentView.findViewById(R.id.tv_todo);
		doneView = (TextView)mContentView.findViewById(R.id.tv_done);
		finishView = (TextView)mContentView.findViewById(R.id.tv_finish);

		statisticsType = (TextView) mContentView
				.findViewById(R.id.statisticsTypeId);
		houseCount = (TextView) mContentView.findViewById(R.id.houseCountId);
		peopleCount = (TextView) mContentView.findViewById(R.id.peopleCountId);
		householdStaffCount = (TextView) mContentView
				.findViewById(R.id.householdStaffCountId);
		floatingPopulationCount = (TextView) mContentView
				.findViewById(R.id.floatingPopulationCountId);
		rentalHouseCount = (TextView) mContentView
				.findViewById(R.id.rentalHouseCountId);
		rentalPeopleCount = (TextView) mContentView
				.findViewById(R.id.rentalPeopleCountId);
		moreDataLayout = (LinearLayout) mContentView
				.findViewById(R.id.moreDataLayoutId);

		toDoLayout = (LinearLayout) mContentView.findViewById(R.id.layout_todo);
		losingAuditLayout = (LinearLayout) mContentView.findViewById(R.id.layout_closing_audit);
		doneLayout = (LinearLayout) mContentView.findViewById(R.id.layout_done);
		finishLayout = (LinearLayout) mContentView.findViewById(R.id.layout_finish);

		toDoEventTextView = (TextView) mContentView
				.findViewById(R.id.tv_todoevent_nodata);
		dynamicWorkTextView = (TextView) mContentView
				.findViewById(R.id.tv_dynamic_nodata);
		infoProgressTextView = (TextView) mContentView
				.findViewById(R.id.tv_infoprogress_nodata);
		propagandaCaseTextView = (TextView) mContentView
				.findViewById(R.id.tv_propaganda_nodata);

		toDoLayout.setOnClickListener(this);
		doneLayout.setOnClickListener(this);
		finishLayout.setOnClickListener(this);
		losingAuditLayout.setOnClickListener(this);

		// Grid and functional department accounts never see the closing-audit counter, although
		// its listener is still set.
		if (CommonUtils.isGridAccount() || CommonUtils.isFunctionalDepartment()) {
			losingAuditLayout.setVisibility(View.GONE);
		}


		moreDataLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						AreaSurveyMoudleActivity.class);
				getActivity().startActivity(intent);
			}
		});

		moreInfoTextView = (TextView) mContentView.findViewById(R.id.tv_more);
		moreInfoTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View todoEventMore) {
				Intent todoEventIntent = new Intent();
				todoEventIntent.setClass(getActivity(), IssueActivity.class);
				getActivity().startActivity(todoEventIntent);
			}
		});

		cycleView = (CycleShowView) mContentView.findViewById(R.id.cycle_view);
		workListView = (ListView) mContentView
				.findViewById(R.id.list_dynamic_work);
		infoListView = (ListView) mContentView
				.findViewById(R.id.list_info_progress);
		propagandaCaseListView = (ListView) mContentView
				.findViewById(R.id.list_propaganda_case);
		todoEventListView = (ListView) mContentView
				.findViewById(R.id.list_todo_event);
		propagandaCaseMore = (TextView) mContentView
				.findViewById(R.id.tv_propaganda_case_more);
		todoEventMore = (TextView) mContentView
				.findViewById(R.id.tv_todo_event_more);
		workMore = (TextView) mContentView
				.findViewById(R.id.tv_dynamic_work_more);
		infoMore = (TextView) mContentView
				.findViewById(R.id.tv_info_progress_more);
		workOrInfoLayout = (LinearLayout) mContentView
				.findViewById(R.id.work_or_info_title_layout);

		staticPlaceLayout1 = (LinearLayout) mContentView
				.findViewById(R.id.stattic_place_layout1);
		staticPlaceLayout2 = (LinearLayout) mContentView
				.findViewById(R.id.stattic_place_layout2);
		staticPlaceLayout3 = (LinearLayout) mContentView
				.findViewById(R.id.stattic_place_layout3);
		importEventLayout = (LinearLayout) mContentView
				.findViewById(R.id.import_issue_title_layout);
		myIssueStaticLayout = (LinearLayout) mContentView
				.findViewById(R.id.myIssueStaticLayout);

		propagandaCaseMore.setOnClickListener(this);
		todoEventMore.setOnClickListener(this);
		workMore.setOnClickListener(this);
		infoMore.setOnClickListener(this);

		// True means the leader view: the list headers are shown and every statistics block and
		// the issue counters are hidden. False means the reverse.
		if (canDisableIssueCount()) {
			workOrInfoLayout.setVisibility(View.VISIBLE);
			importEventLayout.setVisibility(View.VISIBLE);
			staticPlaceLayout1.setVisibility(View.GONE);
			staticPlaceLayout2.setVisibility(View.GONE);
			staticPlaceLayout3.setVisibility(View.GONE);
			moreDataLayout.setVisibility(View.GONE);
			myIssueStaticLayout.setVisibility(View.GONE);
		} else {
			workOrInfoLayout.setVisibility(View.GONE);
			importEventLayout.setVisibility(View.GONE);
			staticPlaceLayout1.setVisibility(View.VISIBLE);
			staticPlaceLayout2.setVisibility(View.VISIBLE);
			staticPlaceLayout3.setVisibility(View.VISIBLE);
			moreDataLayout.setVisibility(View.VISIBLE);
			myIssueStaticLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True only for a leader outside a functional department. It decides both the layout and
	 * whether issue counts are fetched.
	 */
	private boolean canDisableIssueCount() {
		return CommonVariable.currentUser.isLeader()
				&& !CommonUtils.isFunctionalDepartment();
	}

	/**
	 * 加载数据
	 */
	private void loadLeaderData(NewHomePageInfo homePageInfo) {

		// Each init method replaces the contents of one list section. initHomePageImage clears
		// listUrl before refilling it, so listUrl holds only this response's URLs when it is
		// handed to the carousel.
		initDynamicWork(homePageInfo);
		initPropagandaCase(homePageInfo);
		initHomePageImage(homePageInfo);
		initInformation(homePageInfo);
		initNeedtodoIssue(homePageInfo);
		initHomePageImage(homePageInfo);
		// Copies the URLs into an array sized exactly to the list for the carousel. Setting new
		// data before startPlay means playback always uses the current response.
		int i = listUrl.size();
		String[] cycleViewData = listUrl.toArray(new String[i]);
		cycleView.setData(cycleViewData);
		cycleView.startPlay();
	}

	/**
	 * 加载数据
	 */
	private void loadCaderData(NewHomePageInfo homePageInfo) {

		// Fills the statistics block of the non-leader layout from getGridInfoStatistics. It then
		// rebuilds and restarts the carousel the same way the leader path does.
		statisticsType
				.setText(homePageInfo.getGridInfoStatistics().getStatisticsType());
		// Prefixing an empty string turns each count into its text form, for example 12 becomes
		// "12".
		houseCount.setText(""
				+ homePageInfo.getGridInfoStatistics().getHouseCount());
		peopleCount.setText(""
				+ homePageInfo.getGridInfoStatistics().getPeopleCount());
		householdStaffCount.setText(""
				+ homePageInfo.getGridInfoStatistics().getHouseholdStaffCount());
		floatingPopulationCount.setText(""
				+ homePageInfo.getGridInfoStatistics().getFloatingPopulationCount());
		rentalHouseCount.setText(""
				+ homePageInfo.getGridInfoStatistics().getRentalHouseCount());
		rentalPeopleCount.setText(""
				+ homePageInfo.getGridInfoStatistics().getRentalPeopleCount());

		initHomePageImage(homePageInfo);
		int i = listUrl.size();
		String[] cycleViewData = listUrl.toArray(new String[i]);
		cycleView.setData(cycleViewData);
		cycleView.startPlay();
	}

	/**
	 * Shows at most three titles. With 5 rows the first 3 are shown, with 2 rows both are shown,
	 * and with 0 rows the list is hidden and the empty text is shown instead.
	 */
	public void initInformation(NewHomePageInfo homePageInfo) {

		GridPage<JobContent> jobcontentGrid = homePageInfo.getInformatizationList();

		List<String> jobContentDataList = new ArrayList<String>();
		int jobCountNum = jobcontentGrid.getRows().size();

		// The list is made visible first so that a section which was empty on an earlier load
		// reappears when rows arrive.
		infoListView.setVisibility(View.VISIBLE);
		if (jobCountNum >= 3) {
			for (int i = 0; i < 3; i++) {
				jobContentDataList
						.add(jobcontentGrid.getRows().get(i).getJobContentTitle());
			}
			infoListView.setAdapter(new CommonHomeAdapter(getActivity(),
					jobContentDataList));
			infoProgressTextView.setVisibility(View.GONE);
		} else if (jobCountNum == 0) {
			infoProgressTextView.setVisibility(View.VISIBLE);
			infoListView.setVisibility(View.GONE);
		} else if (jobCountNum > 0 && jobCountNum < 3) {
			for (int i = 0; i < jobCountNum; i++) {
				jobContentDataList
						.add(jobcontentGrid.getRows().get(i).getJobContentTitle());
			}
			infoListView.setAdapter(new CommonHomeAdapter(getActivity(),
					jobContentDataList));
			infoProgressTextView.setVisibility(View.GONE);
		}
	}

	public void initNeedtodoIssue(NewHomePageInfo homePageInfo) {
		// Same three-title rule as initInformation, using each issue's subject. For example, 4
		// pending issues give the first 3 subjects.
		GridPage<Issue> issueGrid = homePageInfo.getNeedDoIssuePage();

		List<String> adapterDataList = new ArrayList<String>();
		int countNum = issueGrid.getRows().size();
		todoEventListView.setVisibility(View.VISIBLE);
		if (countNum >= 3) {
			for (int i = 0; i < 3; i++) {
				adapterDataList.add(issueGrid.getRows().get(i).getSubject());
			}
			todoEventListView.setAdapter(new CommonHomeAdapter(getActivity(),
					adapterDataList));
			toDoEventTextView.setVisibility(View.GONE);
		} else if (countNum == 0) {
			toDoEventTextView.setVisibility(View.VISIBLE);
			todoEventListView.setVisibility(View.GONE);
		} else if (countNum > 0 && countNum < 3) {
			for (int i = 0; i < countNum; i++) {
				adapterDataList.add(issueGrid.getRows().get(i).getSubject());
			}
			todoEventListView.setAdapter(new CommonHomeAdapter(getActivity(),
					adapterDataList));
			toDoEventTextView.setVisibility(View.GONE);
		}
	}

	public void initPropagandaCase(NewHomePageInfo homePageInfo) {
		// Same three-title rule for publicity case issues. With zero rows the list is hidden and
		// its empty-state text is shown.
		GridPage<Issue> prang_exam = homePageInfo.getPublicltyCassIssues();
		List<String> examList = new ArrayList<String>();
		int examNum = prang_exam.getRows().size();
		propagandaCaseListView.setVisibility(View.VISIBLE);
		if (examNum >= 3) {
			for (int i = 0; i < 3; i++) {
				examList.add(prang_exam.getRows().get(i).getSubject());
			}
			propagandaCaseTextView.setVisibility(View.GONE);
			propagandaCaseListView.setAdapter(new CommonHomeAdapter(
					getActivity(), examList));
		} else if (examNum == 0) {
			propagandaCaseTextView.setVisibility(View.VISIBLE);
			propagandaCaseListView.setVisibility(View.GONE);
		} else if (examNum > 0 && examNum < 3) {
			for (int i = 0; i < examNum; i++) {
				examList.add(prang_exam.getRows().get(i).getSubject());
			}
			propagandaCaseTextView.setVisibility(View.GONE);
			propagandaCaseListView.setAdapter(new CommonHomeAdapter(
					getActivity(), examList));
		}
	}

	public void initDynamicWork(NewHomePageInfo homePageInfo) {

		GridPage<JobContent> workstatusGrid = homePageInfo.getWorkList();
		List<String> workstatusDataList = new ArrayList<String>();

		// Only this section tolerates a missing grid. When getWorkList is null the section keeps
		// whatever it showed before.
		if (workstatusGrid != null) {
			int workstatusCountNum = workstatusGrid.getRows().size();
			workListView.setVisibility(View.VISIBLE);
			if (workstatusCountNum >= 3) {
				for (int i = 0; i < 3; i++) {
					workstatusDataList.add(workstatusGrid.getRows().get(i)
							.getJobContentTitle());
				}
				workListView.setAdapter(new CommonHomeAdapter(getActivity(),
						workstatusDataList));
				dynamicWorkTextView.setVisibility(View.GONE);
			} else if (workstatusCountNum == 0) {
				dynamicWorkTextView.setVisibility(View.VISIBLE);
				workListView.setVisibility(View.GONE);
			} else if (workstatusCountNum > 0 && workstatusCountNum < 3) {
				for (int i = 0; i < workstatusCountNum; i++) {
					workstatusDataList.add(workstatusGrid.getRows().get(i)
							.getJobContentTitle());
				}
				workListView.setAdapter(new CommonHomeAdapter(getActivity(),
						workstatusDataList));
				dynamicWorkTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 处理图片
	 */
	public void initHomePageImage(NewHomePageInfo homePageInfo) {
		// Clearing first stops URLs from an earlier load from piling up in the carousel.
		if (listUrl.isEmpty() == false) {
			listUrl.clear();
		}
		List<MobilePictureInfo> enablePicture = homePageInfo.getEnablePicture();
		Iterator<MobilePictureInfo> iterator = enablePicture.iterator();
		while (iterator.hasNext()) {
			MobilePictureInfo imageInfo = iterator.next();
			String larageImgUrl = imageInfo.getLargeResolutionPower();
			listUrl.add(larageImgUrl);
		}
	}

	/**
	 * 网络请求 初始化--我的事件 待办 已办 结案
	 */
	public void initMyIssueCount() {

		// The current org id is sent both as target and dealing org. The two searchIssueVoApi
		// flags are fixed at "0".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", CommonUtils.getCurrentUserId());
		params.put("targeOrgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		params.put("searchIssueVoApi.isUnite", "0");
		params.put("searchIssueVoApi.screen", "0");
		params.put("dealOrgId",CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		

		// Sends the counter request through the shared HTTP client. The callback below runs with
		// the response text or an error message.
		HttpSender httpSender = new HttpSender(getActivity(),
				HttpFactory.getInstance().getHttpClient(),
				getString(R.string.action_event_count),
				HttpUtils.constructParameter(params), null,
				false, true, new HttpCallback() {

					@Override
					public void onReceive(String result, int... tags) {
						JSONObject jsonObject;
						try {
							// Counters are set in order. If a key is missing, getInt throws and
							// every counter after it keeps its old text.
							jsonObject = new JSONObject(result);
							mMyEventCountTv.setText(String.valueOf(jsonObject.getInt("myGriderClueNum")));
							toDoView.setText(String.valueOf(jsonObject.getInt("toDoIssueNum")));
							doneView.setText(String.valueOf(jsonObject.getInt("alreadyDoneIssueNum")));
							mClosingAuditNumTv.setText(String.valueOf(jsonObject.getInt("pendingIssueNum")));
							finishView.setText(String.valueOf(jsonObject.getInt("completeIssueNum")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// setFlags replaces all paint flags with underline only, so anti-aliasing
						// must be switched back on afterwards. This styling runs whether or not
						// parsing succeeded.
						toDoView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						toDoView.getPaint().setAntiAlias(true);
						doneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						doneView.getPaint().setAntiAlias(true);
						finishView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						finishView.getPaint().setAntiAlias(true);
					}

					@Override
					public void onFail(String result, int... tags) {
						// Shows the failure text as a tip, and the counters keep their previous
						// values.
						Utils.showTip(result, false);

					}
				}, new int[] { -1 });

		// Hands the sender to the factory to run, and the callback fires when it completes.
		HttpFactory.getInstance().execRequest(httpSender);

	}

	@Override
	public void onClick(View view) {

		// Turns taps into activity launches. IssueActivity receives an issueType extra ("exam",
		// "closing_audit", "done" or "finish") and DynamicworkActivity receives a moduleType and
		// title.
		switch (view.getId()) {
		case R.id.tv_propaganda_case_more:
			Intent propagandaCaseIntent = new Intent();
			propagandaCaseIntent.setClass(getActivity(), IssueActivity.class);
			propagandaCaseIntent.putExtra("issueType", "exam");
			getActivity().startActivity(propagandaCaseIntent);
			break;
		case R.id.tv_todo_event_more:
			// The to-do "more" link and the to-do counter open the same pending issues screen.
			PendingIssuesActivity.start(getActivity());
			break;
		case R.id.tv_dynamic_work_more:
			Intent dynmaicIntent = new Intent();
			dynmaicIntent.setClass(getActivity(), DynamicworkActivity.class);
			dynmaicIntent.putExtra("moduleType", "dynmaic_work");
			dynmaicIntent.putExtra("title", getString(R.string.xiaqu_dynamic_work));
			getActivity().startActivity(dynmaicIntent);
			break;
		case R.id.tv_info_progress_more:
			Intent infoIntent = new Intent();
			infoIntent.setClass(getActivity(), DynamicworkActivity.class);
			infoIntent.putExtra("moduleType", "info_progress");
			infoIntent.putExtra("title", getString(R.string.xiaqu_info_progress));
			getActivity().startActivity(infoIntent);
			break;
		case R.id.layout_my_event:
			MyEventListActivity.start(getActivity());
			break;

		case R.id.layout_todo:
			PendingIssuesActivity.start(getActivity());
			break;
		case R.id.layout_closing_audit:
			Intent closingAuditIntent = new Intent();
			closingAuditIntent.setClass(getActivity(), IssueActivity.class);
			closingAuditIntent.putExtra("issueType", "closing_audit");
			getActivity().startActivity(closingAuditIntent);
			break;
		case R.id.layout_done:
			Intent doneIntent = new Intent();
			doneIntent.setClass(getActivity(), IssueActivity.class);
			doneIntent.putExtra("issueType", "done");
			getActivity().startActivity(doneIntent);
			break;
		case R.id.layout_finish:
			Intent finishIntent = new Intent();
			finishIntent.setClass(getActivity(), IssueActivity.class);
			finishIntent.putExtra("issueType", "finish");
			getActivity().startActivity(finishIntent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers the case where the fragment is already the visible page when its activity is
		// created.
		if (getUserVisibleHint()) {
			loadDatas();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Loads only when the fragment becomes visible and is already shown. Before that,
		// onActivityCreated does the first load, so the two do not overlap on creation.
		if (isVisibleToUser && isVisible()) {

			loadDatas();

		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the counters on every resume. The page data itself is reloaded only through
		// loadDatas.
		if (!canDisableIssueCount()) {
			initMyIssueCount();
		}
	}

	/**
	 * Starts a home page task and, outside the leader view, a counter request. Each call starts a
	 * new task with its own progress dialog.
	 */
	public void loadDatas() {
		initCycleView();
		if (!canDisableIssueCount()) {
			initMyIssueCount();
		}

	}

	/**
	 * 异步任务处理
	 */
	class ViewHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null page is skipped for both success codes, so a successful request that parsed
			// to nothing leaves the views unchanged.
			switch (msg.what) {
			case LOADINFO_LEADER_MESSAGE_SUC:
				NewHomePageInfo leaderHomePageInfo = (NewHomePageInfo) msg.obj;
				if (leaderHomePageInfo != null) {
					loadLeaderData(leaderHomePageInfo);
				}
				break;
			case LOADINFO_CADRE_MESSAGE_SUC:
				NewHomePageInfo caderHomePageInfo = (NewHomePageInfo) msg.obj;
				if (caderHomePageInfo != null) {
					loadCaderData(caderHomePageInfo);
				}
				break;
			case LOADINFO_MESSAGE_FAILE:

				// Reports failure for both tasks with one toast. Earlier content on screen stays
				// as it was.
				Toast.makeText(getActivity(),
						getString(R.string.load_data_failed),
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	}

	/**
	 * Fetches the leader home page. The progress dialog is shown as soon as the task is
	 * constructed, and dismissing it cancels the task.
	 */
	public class LoadLeaderDateTask extends AsyncTask<Void, Void, Boolean> {
		private String result;
		private Dialog mDialog;

		public LoadLeaderDateTask(Context context) {
			mDialog = Utils.showProgressDialog(context);
			// If the dialog is dismissed while loading, cancel(true) makes onCancelled run instead
			// of onPostExecute, so no message reaches the handler.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					LoadLeaderDateTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			boolean bool = false;
			String url = getString(R.string.action_get_homepage_date);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// Asks for page 1 of 5 rows sorted by issueId in descending order. The sections
			// display at most three of them.
			params.add(new BasicNameValuePair("actionType", "leader"));
			params.add(new BasicNameValuePair("jobContentLevel", String
					.valueOf("0")));
			params.add(new BasicNameValuePair("page", "1"));
			params.add(new BasicNameValuePair("sord", "desc"));
			params.add(new BasicNameValuePair("moduleType",
					"informatization"));
			params.add(new BasicNameValuePair("rows", "5"));
			params.add(new BasicNameValuePair("sidx", "issueId"));
			params.add(new BasicNameValuePair("orgId",CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));

			HttpSender httpSender = new HttpSender(getActivity(),
					HttpFactory.getInstance().getHttpClient(), url, params,
					null, false, false, null, new int[] { 0 });
			// access is called here, off the main thread, and its return value is parsed straight
			// after.
			result = httpSender.access();
			try {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
						.create();
				// A JSON syntax error makes the task report failure instead of posting the
				// previous value of mHomePageInfo.
				mHomePageInfo = gson.fromJson(result,NewHomePageInfo.class);
			} catch (JsonSyntaxException e) {
				return false;
			}
			// Success depends only on the sender's error flag. A null body can still count as
			// success, and the handler's null check then skips drawing.
			bool = !httpSender.isErrorCaught();
			return bool;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Clears the reference before dismissing the dialog. The dismiss also fires the
			// listener, but cancelling an already finished task has no effect.
			mLoadLeaderDateTask = null;
			mDialog.dismiss();
			if (result) {
				handler.obtainMessage(LOADINFO_LEADER_MESSAGE_SUC, mHomePageInfo).sendToTarget();
			} else {
				handler.obtainMessage(LOADINFO_MESSAGE_FAILE).sendToTarget();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mLoadLeaderDateTask = null;
			mDialog.dismiss();
		}
	}

	/**
	 * Fetches the non-leader home page for the current org, with the same dialog and cancel
	 * handling as the leader task.
	 */
	public class LoadPublicDataTask extends AsyncTask<Void, Void, Boolean> {
		private String result;
		private Dialog mDialog;

		public LoadPublicDataTask(Context context) {
			mDialog = Utils.showProgressDialog(context);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					LoadPublicDataTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			boolean bool = false;
			String url = getString(R.string.action_get_homepage_date);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			params.add(new BasicNameValuePair("actionType", "cadre"));
			params.add(new BasicNameValuePair("orgId",CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));

			HttpSender httpSender = new HttpSender(getActivity(),
					HttpFactory.getInstance().getHttpClient(), url, params,
					null, false, false, null, new int[] { 0 });
			result = httpSender.access();
			// Only the cadre task skips parsing when there is no response body. The task then
			// reports failure.
			if (result != null) {
				try {
					Gson gson = new Gson();
					mHomePageInfo = gson.fromJson(result,
							new TypeToken<NewHomePageInfo>() {
							}.getType());

				} catch (JsonSyntaxException e) {
					return false;
				}
			}
			// Success needs no HTTP error, a response body and a parsed page. Any one missing
			// posts the failure message.
			bool = !httpSender.isErrorCaught() && result != null && mHomePageInfo != null;
			return bool;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Clears the reference, closes the dialog, then posts success with the parsed page or
			// posts failure.
			mLoadPublicDataTask = null;
			mDialog.dismiss();
			if (result) {
				handler.obtainMessage(LOADINFO_CADRE_MESSAGE_SUC,
						mHomePageInfo).sendToTarget();

			} else {
				handler.obtainMessage(LOADINFO_MESSAGE_FAILE).sendToTarget();
			}
		}

		@Override
		protected void onCancelled() {
			// Cancellation only tidies up the task state and the dialog. No toast is shown.
			super.onCancelled();
			mLoadPublicDataTask = null;
			mDialog.dismiss();
		}
	}

}
