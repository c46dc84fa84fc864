/*
 * Shows a pull-to-refresh list of work diaries that the user can narrow by scope with a spinner in
 * a custom action bar. Each scope choice sets mTag and the adapter's "searchChild" parameter
 * through getActionUrl, then scrolls to the list header and refreshes. onResume puts back the last
 * chosen scope and re-registers a drawer listener, so closing the organization drawer reloads the
 * list. Viewing or editing a row fetches that diary by id, parses it with Gson and opens
 * WorkDiaryEditFragment with the action and the diary as arguments; the add button opens it with
 * no diary.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.WorkDiaryAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.workdiary.WorkDiary;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the adapter's row click listener, the action bar navigation listener and the click
 * listener for the action bar buttons. Each of these routes either changes mTag or opens the edit
 * fragment.
 */
public class WorkDiaryFragment extends Fragment implements WorkDiaryAdapter.WorkDiaryOnClickListener, ActionBar.OnNavigationListener, View.OnClickListener {

	private View mContentView;
	private GridActivity mBaseContext;
	private PullToRefreshListView mRefreshListView;

	private TextView mTitleTv;
	private ImageButton mAddImgBtn;
	private ImageButton mSearchImgBtn;
	private ImageView mSelectOrgImgBtn;
	private Spinner mSpinner;

	private WorkDiaryAdapter mWorkDiaryAdapter;
	private WorkDiaryEditFragment mWorkDiaryEditFragment;

	/**
	 * Scope codes kept in mTag and handed to the adapter through setmTag; getActionUrl maps each
	 * code to one of the search strings below.
	 */
	private static final int TAG_SAME_GRADE = 18;//同级别
	private static final int TAG_ALL_JURISDICTION = 19;//全部管辖
	private static final int TAG_DIRECT_JURISDICTION = 20;//直接管辖
	private static final int TAG_ALL = 21;//全部

	/**
	 * Sent as the "searchChild" request parameter and kept in mSelectAction, so onResume can
	 * restore the matching spinner position.
	 */
	private static final String SAME_GRADE = "sameGrade";
	private static final String ALL_JURISDICTION = "allJurisdiction";
	private static final String DIRCT_JURISDICTION = "directJurisdiction";
	private static final String ALL = "all";
	private String action = "";
	private Map<String, String> mParams = new HashMap<String, String>();
	/**
	 * Starts at same grade, so the first list request made in onCreateView uses that scope.
	 */
	private int mTag = TAG_SAME_GRADE;


	private ArrayAdapter adapter; // 实质上还是数组，加入事件机制
	/**
	 * Null until a scope is picked; while it is null, onResume keeps mTag and does not move the
	 * spinner.
	 */
	private String mSelectAction = null;
	/**
	 * A new OrganizationList filled with the global list's child list and current org at attach
	 * time, so onResume can compare the global current org against it.
	 */
	private OrganizationList attachOrg;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host is cast to GridActivity; setActionBarLayout and the drawer code in onResume
		// depend on that type.
		mBaseContext = (GridActivity) activity;
		attachOrg = new OrganizationList();
		attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
		attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_workdiary, container,
				false);
		mRefreshListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.workdiary_list);
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(boolean byTouchEvent) {
						// The pull is marked finished as soon as resetAdapterAndRefresh returns.
						mWorkDiaryAdapter.resetAdapterAndRefresh();
						mRefreshListView.onRefreshComplete();
					}
				});

		// The adapter is built on the inner list view. It must exist before getActionUrl runs,
		// because that method writes into the adapter's mParams.
		mWorkDiaryAdapter = new WorkDiaryAdapter(
				(PullToRefreshListView.InternalListView) mRefreshListView.getRefreshableView());

		mWorkDiaryAdapter.setWorkDiaryOnClickListener(this);
		mWorkDiaryAdapter.setmTag(mTag);
		mWorkDiaryAdapter.setAction(getActionUrl(mTag));
		mRefreshListView.getRefreshableView().setAdapter(mWorkDiaryAdapter);
		mWorkDiaryAdapter.notifyDataSetChanged();
		// Runs after the adapter is built, because the spinner's selection callback uses
		// mWorkDiaryAdapter.
		initActionBarView();
		return mContentView;
	}

	

	/**
	 * Chooses the spinner entries by the current org's level: internal id 0 uses workdiary_type1,
	 * and any other id uses workdiary_type2. With no current org or no level, the adapter field
	 * keeps its earlier value, which is null on the first call.
	 */
	private void initSpinnerAdapter() {
		Organization currentOrg = CommonVariable.CURRENTORGLIST
				.getCurrentOrg();
		if (currentOrg != null && currentOrg.getOrgLevel() != null) {
			if (currentOrg.getOrgLevel().getInternalId() == 0) {
				adapter = new ArrayAdapter(getActivity(),
						android.R.layout.simple_list_item_1,
						android.R.id.text1, getActivity().getResources()
								.getStringArray(R.array.workdiary_type1));
			} else {
				adapter = new ArrayAdapter(getActivity(),
						android.R.layout.simple_list_item_1,
						android.R.id.text1, getActivity().getResources()
								.getStringArray(R.array.workdiary_type2));
			}
		}

	}

	/**
	 * 显示自定义view的actionbar
	 * 
	 * @param layoutId
	 *            传入自定义的layout的id
	 * @return 自定义的view，actionbar不存在时为null
	 */
	@Nullable
	private View setActionBarLayout(int layoutId) {
		View v = null;

		ActionBar actionBar = mBaseContext.getSupportActionBar();
		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);

			// Clears the title and hides the home icon, then turns on the custom view so the
			// inflated layout fills the whole bar.
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent; its size comes from the MATCH_PARENT params given to
			// setCustomView.
			v = inflater.inflate(layoutId, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);

			actionBar.setCustomView(v, layout);
		}
		return v;
	}

	/**
	 * 获取自定的actionbar中的相关view
	 */
	private void initActionBarView() {
		initSpinnerAdapter();
		View actionBarView = setActionBarLayout(R.layout.activity_list_fragment_actionbar);
		mTitleTv = (TextView) actionBarView
				.findViewById(R.id.tv_actionbar_title);
		// Title and search are hidden, so the bar shows only the add button, the org selector and
		// the scope spinner.
		mTitleTv.setVisibility(View.GONE);
		mAddImgBtn = (ImageButton) actionBarView
				.findViewById(R.id.imgbtn_actionbar_add);
		mSearchImgBtn = (ImageButton) actionBarView
				.findViewById(R.id.imgbtn_actionbar_search);
		mSearchImgBtn.setVisibility(View.GONE);
		mSelectOrgImgBtn = (ImageButton) actionBarView
				.findViewById(R.id.imgbtn_actionbar_select_org);

		mSpinner = (Spinner) actionBarView.findViewById(R.id.spinner);

		mAddImgBtn.setVisibility(View.VISIBLE);
		mSelectOrgImgBtn.setImageResource(R.drawable.org_normal);

		mSelectOrgImgBtn.setOnClickListener(this);
		mAddImgBtn.setOnClickListener(this);
		mSearchImgBtn.setOnClickListener(this);

		mSpinner.setVisibility(View.VISIBLE);

		mSpinner.setAdapter(adapter);

		// Positions 0 to 3 map in order to same grade, all jurisdiction, direct jurisdiction and
		// all. Any other position leaves the scope unchanged but still reloads the list. For
		// example, position 2 sets mTag to TAG_DIRECT_JURISDICTION, getActionUrl puts
		// searchChild=directJurisdiction into the adapter's params, and the list scrolls to its
		// header and refreshes.
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (!mParams.isEmpty()) {
					mParams.clear();
				}
				switch (position) {
				case 0:
					mSelectAction = SAME_GRADE;
					mTag = TAG_SAME_GRADE;
					break;
				case 1:
					mSelectAction = ALL_JURISDICTION;
					mTag = TAG_ALL_JURISDICTION;
					break;
				case 2:
					mSelectAction = DIRCT_JURISDICTION;
					mTag = TAG_DIRECT_JURISDICTION;
					break;
				case 3:
					mSelectAction = ALL;
					mTag = TAG_ALL;
					break;
				default:
					break;
				}
				// getActionUrl is called before the refresh because it rewrites the adapter's
				// params.
				mWorkDiaryAdapter.setAction(getActionUrl(mTag));
				mWorkDiaryAdapter.setmTag(mTag);
				mRefreshListView.scrollHeaderAndRefresh();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// When the fragment comes back, for example from the edit fragment's back stack entry,
		// this puts the spinner and mTag back on the last picked scope.
		if (getSelectAction() != null) {
			if (getSelectAction().equals(SAME_GRADE)) {
				mSpinner.setSelection(0);
				mTag = TAG_SAME_GRADE;
			} else if (getSelectAction().equals(ALL_JURISDICTION)) {
				mSpinner.setSelection(1);
				mTag = TAG_ALL_JURISDICTION;
			} else if (getSelectAction().equals(DIRCT_JURISDICTION)) {
				mSpinner.setSelection(2);
				mTag = TAG_DIRECT_JURISDICTION;
			} else if (getSelectAction().equals(ALL)) {
				mSpinner.setSelection(3);
				mTag = TAG_ALL;
			}
		}
		// The list reloads on every resume, whether or not a scope was restored.
		mWorkDiaryAdapter.setAction(getActionUrl(mTag));
		mWorkDiaryAdapter.setmTag(mTag);
		mRefreshListView.scrollHeaderAndRefresh();

		// Restores the org snapshot taken in onAttach when the global current org has changed
		// since, then refreshes the host. Skipped when either current org is missing.
		Organization attachCurrentOrg = attachOrg.getCurrentOrg();
		Organization globalCurrentOrg = CommonVariable.CURRENTORGLIST.getCurrentOrg();
		if (attachCurrentOrg != null && globalCurrentOrg != null
				&& !TextUtils.equals(attachCurrentOrg.getId(), globalCurrentOrg.getId())) {
			CommonVariable.CURRENTORGLIST = attachOrg;
			((GridActivity) getActivity()).refresh();
		}

		((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(getActivity(),
				((GridActivity) getActivity()).getContentLayout(), R.drawable.login_logo,
				R.string.pass, R.string.cancel) {
			@Override
			public void onDrawerOpened(View drawerView) {
			}

			// Each time the drawer closes, the adapter's params are rebuilt for the current mTag
			// and the list refreshes.
			@Override
			public void onDrawerClosed(View view) {
				mWorkDiaryAdapter.setAction(getActionUrl(mTag));
				mRefreshListView.scrollHeaderAndRefresh();
			}
		});
	}

	private void setSelctAction(String selectAction) {
		mSelectAction = selectAction;
	}

	private String getSelectAction() {
		return mSelectAction;
	}

	@Override
	public void onWorkDiaryView(String id) {
		viewWorkDiaryDetailRequest(Action.View, id);
	}

	@Override
	public void onWorkDiaryEdit(String id) {
		viewWorkDiaryDetailRequest(Action.Edit, id);
	}

	/**
	 * Sends the diary id, plus the current org id when one is set, to the view endpoint while a
	 * progress dialog is shown.
	 */
	private void viewWorkDiaryDetailRequest(final Action action, String id) {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (CommonVariable.CURRENTORGLIST.getCurrentOrg() != null) {
			params.add(new BasicNameValuePair("workDiary.organization.id",
					CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));
		}

		params.add(new BasicNameValuePair("workDiary.id", id));
		HttpSender httpSender = new HttpSender(getActivity(),
				HttpFactory.getInstance().getHttpClient(),
				getString(R.string.action_workdiary_view), params, null,
				false, true, new HttpCallback() {
					@Override
					public void onReceive(String result, int... tag) {
						// Dates in the response are read in yyyy-MM-dd form.
						Gson gson = new GsonBuilder()
								.setDateFormat("yyyy-MM-dd").create();
						WorkDiary workDiary = null;
						try {
							workDiary = gson.fromJson(result,
									new TypeToken<WorkDiary>() {
									}.getType());
						} catch (JsonSyntaxException e) {
							// On malformed JSON a tip is shown and the raw response is logged;
							// workDiary stays null, and the edit fragment still opens with that
							// null.
							Utils.showTip(
									R.string.error_response_data_invalid, false);
							Debug.Log(result);
						}
						// The Action passed in, View or Edit, travels to the edit fragment
						// together with the parsed diary.
						gotoWorkDiaryEditFragment(action, workDiary);
					}

					@Override
					public void onFail(String result, int... tag) {
						Utils.showTip(R.string.error_msg_invalid, false);
					}
				});
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
				httpSender);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_actionbar_select_org:
			// The org button opens the host content layout's start-side drawer, or closes it if it
			// is already open.
			if (((GridActivity) getActivity()).mContentLayout
					.isDrawerOpen(Gravity.START | Gravity.LEFT)) {
				((GridActivity) getActivity()).mContentLayout
						.closeDrawer(Gravity.START | Gravity.LEFT);
			} else {
				((GridActivity) getActivity()).mContentLayout
						.openDrawer(Gravity.START | Gravity.LEFT);
			}
			break;
		case R.id.imgbtn_actionbar_add:
			gotoWorkDiaryEditFragment(Action.Add, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces content_frame with a new WorkDiaryEditFragment and adds the step to the back stack,
	 * so Back returns here and onResume runs again. The arguments carry the mode under "action"
	 * and the diary under "WorkDiary"; the diary is null for Add.
	 */
	private void gotoWorkDiaryEditFragment(Action action,WorkDiary workDiary){
		FragmentTransaction mFragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		mWorkDiaryEditFragment = new WorkDiaryEditFragment();
		mFragmentTransaction.replace(R.id.content_frame,
				mWorkDiaryEditFragment);
		Bundle bundle = new Bundle();
		bundle.putSerializable("action", action);
		bundle.putSerializable("WorkDiary", workDiary);
		mFragmentTransaction.addToBackStack(null);
		mWorkDiaryEditFragment.setArguments(bundle);
		mFragmentTransaction.commit();
	}
	/**
	 * 根据传入的类型设置查询参数，并返回列表请求地址。
	 * 
	 * @return 列表请求地址
	 */
	private String getActionUrl(int tag) {
		// The adapter's params are cleared first, so values from the previous scope do not carry
		// over; a tag outside the four codes leaves them empty. Every tag returns the same list
		// endpoint, and only the params differ.
		mWorkDiaryAdapter.mParams.clear();
		switch (tag) {
		case TAG_ALL:
			mWorkDiaryAdapter.mParams.put("searchChild", ALL);
			break;
		case TAG_ALL_JURISDICTION:
			mWorkDiaryAdapter.mParams.put("searchChild", ALL_JURISDICTION);
			break;
		case TAG_DIRECT_JURISDICTION:
			mWorkDiaryAdapter.mParams.put("searchChild", DIRCT_JURISDICTION);
			break;
		case TAG_SAME_GRADE:
			mWorkDiaryAdapter.mParams.put("searchChild", SAME_GRADE);
			break;
		}
		return getString(R.string.action_workdiary_list);
	}

	/**
	 * Uses the same position mapping as the spinner listener, here for action bar list navigation.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		switch (itemPosition) {
		case 0:
			mSelectAction = SAME_GRADE;
			mTag = TAG_SAME_GRADE;
			break;
		case 1:
			mSelectAction = ALL_JURISDICTION;
			mTag = TAG_ALL_JURISDICTION;
			break;
		case 2:
			mSelectAction = DIRCT_JURISDICTION;
			mTag = TAG_DIRECT_JURISDICTION;
			break;
		case 3:
			mSelectAction = ALL;
			mTag = TAG_ALL;
			break;
		default:
			break;
		}
		mWorkDiaryAdapter.setAction(getActionUrl(mTag));
		mWorkDiaryAdapter.setmTag(mTag);
		mRefreshListView.scrollHeaderAndRefresh();
		// Returning false tells the action bar the event was not handled.
		return false;
	}
}
