/*
 * Shows a pull-to-refresh list of service team members, filtered by an organization scope picked
 * from a spinner in a custom action bar and sent to the list request as the
 * "serviceTeamMemberVo.orgScope" parameter. One shared map, mParams, is cleared and refilled with
 * that single scope entry by initViewData, selectiveDisplayData and onItemSelected, then handed to
 * the adapter together with mActionPath. Tapping a row's view or edit action fetches that member's
 * detail over HTTP and, when the reply parses, opens ServiceTeamMemberEditFragment in the content
 * frame on the back stack. The add button opens the same fragment in Add mode without a member.
 * onCreateView must run initViewData before initActionBar, because the spinner's adapter is built
 * in the former.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.os.Bundle;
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
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.ServiceTeamMemberAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.ServiceTeamMember;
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
 * 服务团队管理
 */
public class ServiceTeamMembersFragment extends Fragment implements
		View.OnClickListener, ServiceTeamMemberAdapter.ServiceTeamMemberOnClickListener,
		AdapterView.OnItemSelectedListener {

	private ImageButton mSearchImgBtn;

	private ImageButton mAddImgBtn;

	private ImageButton mSelectOrgImgBtn;

	/**
	 * Snapshot of the global organization list taken in onAttach; onResume compares its current
	 * organization with the global one to detect a switch made while this screen was away.
	 */
	private OrganizationList attachOrg;

	private GridActivity mBaseContext;

	private PullToRefreshListView mPullToRefreshListView;

	private ServiceTeamMemberEditFragment mEditFragment;

	private ServiceTeamMemberAdapter mServiceTeamMemberAdapter;

	private TextView mActionBarTitleText;

	private View mContentView;

	private Map<String, String> mParams = new HashMap<String, String>();

	private String mActionPath;

	/**
	 * The four scope tags are passed to the adapter through setmTag, and getActionParams maps each
	 * one to its scope string.
	 */
	private static final int TAG_SAME_GRADE = 51;
	private static final int TAG_ALL_JURISDICTION = 52;
	private static final int TAG_DIRCT_JURISDICTION = 53;
	private static final int TAG_ALL = 54;
	private Organization mCurrentOrg;

	private ArrayAdapter<String> mArrayAdapter;

	/**
	 * mTag and mSelectAction describe the same scope; mSelectAction is the string that
	 * selectiveDisplayData reads on resume to restore the spinner and mTag.
	 */
	private int mTag = TAG_SAME_GRADE;
	private boolean isFirstTime = true;
	private String mSelectAction = "sameGrade";

	private Spinner mSpinner;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GridActivity, otherwise this cast throws when the fragment attaches.
		mBaseContext = (GridActivity) activity;
		// Builds a separate list object holding the global list's child list and current
		// organization as they are at attach time.
		attachOrg = new OrganizationList();
		attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST
				.getChildOrgList());
		attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(
				R.layout.fragment_service_team_members, container, false);
		initViewData();
		initActionBar();
		return mContentView;
	}

	private void initViewData() {
		mPullToRefreshListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.list_service_team_member);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(boolean fromHeader) {
				// The refresh is marked complete straight away rather than when the adapter's
				// reload finishes.
				mServiceTeamMemberAdapter.resetAdapterAndRefresh();
				mPullToRefreshListView.onRefreshComplete();
			}
		});
		// The adapter is built around the list's inner InternalListView, not around the
		// pull-to-refresh wrapper.
		mServiceTeamMemberAdapter = new ServiceTeamMemberAdapter(
				(PullToRefreshListView.InternalListView) mPullToRefreshListView.getRefreshableView());
		mServiceTeamMemberAdapter.ServiceTeamMemberOnClickListener(this);
		mActionPath = getString(R.string.action_service_team_member_list);
		if (!mParams.isEmpty()) {
			mParams.clear();
		}
		// Starts on the same scope as the default mSelectAction, so the first load and the spinner
		// agree.
		mParams.put("serviceTeamMemberVo.orgScope", "sameGrade");
		mServiceTeamMemberAdapter.setAction(mActionPath, mParams);
		mPullToRefreshListView.getRefreshableView().setAdapter(
				mServiceTeamMemberAdapter);
		// Fills mArrayAdapter, which initActionBar gives to the spinner; calling it later would
		// leave the spinner with no items.
		accordLevelSetActionBar();
	}

	private void accordLevelSetActionBar() {
		mCurrentOrg = CommonVariable.CURRENTORGLIST.getCurrentOrg();
		if (mCurrentOrg != null) {
			// An organization level with internal id 0 gets the service_team_member_wg item list
			// and every other level gets service_team_member_other; with no current organization,
			// mArrayAdapter stays null.
			if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
					.getInternalId() == 0) {
				mArrayAdapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_list_item_1, android.R.id.text1,
						getActivity().getResources().getStringArray(
								R.array.service_team_member_wg));
			} else {
				mArrayAdapter = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_list_item_1,
						android.R.id.text1,
						getActivity().getResources().getStringArray(
								R.array.service_team_member_other));
			}
		}
	}

	private void initActionBar() {
		View actionBarView = setActionBarLayout(R.layout.activity_list_fragment_actionbar);
		mActionBarTitleText = (TextView) actionBarView
				.findViewById(R.id.tv_actionbar_title);
		mAddImgBtn = (ImageButton) actionBarView
				.findViewById(R.id.imgbtn_actionbar_add);
		mSearchImgBtn = (ImageButton) actionBarView
				.findViewById(R.id.imgbtn_actionbar_search);
		// The search button is hidden, and onClick has no branch for its id, so it has no effect
		// even when tapped.
		mSearchImgBtn.setVisibility(View.INVISIBLE);
		mSelectOrgImgBtn = (ImageButton) actionBarView
				.findViewById(R.id.imgbtn_actionbar_select_org);
		mSpinner = (Spinner) actionBarView.findViewById(R.id.spinner);
		mAddImgBtn.setVisibility(View.VISIBLE);
		mSelectOrgImgBtn.setImageResource(R.drawable.org_normal);
		mSelectOrgImgBtn.setOnClickListener(this);
		mAddImgBtn.setOnClickListener(this);
		mSearchImgBtn.setOnClickListener(this);
		mSpinner.setVisibility(View.VISIBLE);
		mSpinner.setAdapter(mArrayAdapter);
		// A spinner usually reports its initial selection once it is laid out, which runs
		// onItemSelected and starts a load for position 0.
		mSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onAttach took a copy of the global organization list. If the user switched organization
		// while away, the global list is restored from that copy and the activity is refreshed, so
		// this screen keeps the organization it was opened with. Skipped when either current
		// organization is missing.
		Organization attachCurrentOrg = attachOrg.getCurrentOrg();
		Organization globalCurrentOrg = CommonVariable.CURRENTORGLIST.getCurrentOrg();
		if (attachCurrentOrg != null && globalCurrentOrg != null
				&& !TextUtils.equals(attachCurrentOrg.getId(), globalCurrentOrg.getId())) {
			CommonVariable.CURRENTORGLIST = attachOrg;
			((GridActivity) getActivity()).refresh();
		}
		((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(
				getActivity(),
				((GridActivity) getActivity()).getContentLayout(),
				R.drawable.login_logo, R.string.pass, R.string.cancel) {

			public void onDrawerClosed(View view) {
				mServiceTeamMemberAdapter.setAction(mActionPath);
				mPullToRefreshListView.scrollHeaderAndRefresh();
			}

			public void onDrawerOpened(View drawerView) {
			}
		});
		// Runs on every resume, so coming back from the edit screen restores the previously chosen
		// scope and reloads the list.
		selectiveDisplayData();
	}

	private void selectiveDisplayData() {
		// If mSelectAction is not one of the four known strings, the map is cleared, no branch
		// matches, and getActionParams re-adds the scope of the previous mTag; for example, with
		// mTag at TAG_ALL and action "x", the request still sends "all".
		if (getSelectAction() != null) {
			if (!mParams.isEmpty()) {
				mParams.clear();
			}
			if (getSelectAction().equals("sameGrade")) {
				// Positions 0 to 3 must follow the order of the spinner's string arrays, the same
				// order that onItemSelected decodes.
				mSpinner.setSelection(0);
				mTag = TAG_SAME_GRADE;
			} else if (getSelectAction().equals("allJurisdiction")) {
				mSpinner.setSelection(1);
				mTag = TAG_ALL_JURISDICTION;
			} else if (getSelectAction().equals("directJurisdiction")) {
				mSpinner.setSelection(2);
				mTag = TAG_DIRCT_JURISDICTION;
			} else if (getSelectAction().equals("all")) {
				mSpinner.setSelection(3);
				mTag = TAG_ALL;
			}
			mServiceTeamMemberAdapter.setAction(mActionPath,
					getActionParams(mTag));
			mServiceTeamMemberAdapter.setmTag(mTag);
			mPullToRefreshListView.scrollHeaderAndRefresh();
		}
	}

	/**
	 * Writes into the shared mParams field and returns that same map instance; an unknown tag
	 * leaves the map as the caller left it.
	 */
	private Map<String, String> getActionParams(int mTag) {
		switch (mTag) {
		case TAG_SAME_GRADE:
			mParams.put("serviceTeamMemberVo.orgScope", "sameGrade");
			break;
		case TAG_ALL_JURISDICTION:
			mParams.put("serviceTeamMemberVo.orgScope", "allJurisdiction");
			break;
		case TAG_DIRCT_JURISDICTION:
			mParams.put("serviceTeamMemberVo.orgScope", "directJurisdiction");
			break;
		case TAG_ALL:
			mParams.put("serviceTeamMemberVo.orgScope", "all");
			break;
		}
		return mParams;

	}

	private String getActionUrl(int mTag) {
		switch (mTag) {
		case TAG_SAME_GRADE:
			mParams.put("serviceTeamMemberVo.orgScope", "sameGrade");
			break;
		case TAG_ALL_JURISDICTION:
			mParams.put("serviceTeamMemberVo.orgScope", "allJurisdiction");
			break;
		case TAG_DIRCT_JURISDICTION:
			mParams.put("serviceTeamMemberVo.orgScope", "directJurisdiction");
			break;
		case TAG_ALL:
			mParams.put("serviceTeamMemberVo.orgScope", "all");
			break;
		}
		return getString(R.string.action_service_team_member_list);

	}

	private View setActionBarLayout(int layoutId) {
		View v = null;
		// Returns null when the activity has no support action bar.
		ActionBar actionBar = mBaseContext.getSupportActionBar();
		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) getActivity()
					.getSystemService(mBaseContext.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the match-parent layout params are supplied explicitly
			// to setCustomView below.
			v = inflator.inflate(layoutId, null);
			// 显示自定义区域
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);
		}
		return v;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The organization button toggles the start drawer; the add button opens an empty edit
		// screen; any other id is ignored.
		case R.id.imgbtn_actionbar_select_org:
			if (((GridActivity) getActivity()).mContentLayout
					.isDrawerOpen(Gravity.START)) {
				((GridActivity) getActivity()).mContentLayout
						.closeDrawer(Gravity.START);
			} else {
				((GridActivity) getActivity()).mContentLayout
						.openDrawer(Gravity.START);
			}
			break;
		case R.id.imgbtn_actionbar_add:
			addServiceTeamMember();
			break;
		}

	}

	@Override
	public void onServiceTeamMemberView(String id) {
		// View and edit both fetch the member detail first and differ only in the Action passed on
		// to the edit screen.
		viewServiceTeamMemberDetailRequest(Action.View, id);
	}

	@Override
	public void onServiceTeamMemberEdit(String id) {
		viewServiceTeamMemberDetailRequest(Action.Edit, id);
	}

	private void viewServiceTeamMemberDetailRequest(final Action action,
			String id) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The server looks the member up by the "serviceTeamMemberBase.id" parameter.
		params.add(new BasicNameValuePair("serviceTeamMemberBase.id", id));

		HttpSender httpSender = new HttpSender(getActivity(), HttpFactory
				.getInstance().getHttpClient(),
				getString(R.string.action_service_team_member_view), params,
				null, false, true, new HttpCallback() {

					@Override
					public void onReceive(String result, int... tags) {
						// Dates in the reply must use the yyyy-MM-dd format or parsing fails.
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd").create();
						ServiceTeamMember serviceTeamMember = null;
						try {
							serviceTeamMember = gson.fromJson(result,
									new TypeToken<ServiceTeamMember>() {
									}.getType());
						} catch (JsonSyntaxException e) {
							// On a malformed reply the user sees a tip, the raw text is logged,
							// and no navigation happens.
							Utils.showTip(R.string.error_response_data_invalid,
									false);
							Debug.Log(result);
							return;
						}
						goToNextPage(action, serviceTeamMember);
					}

					@Override
					public void onFail(String result, int... tags) {
						Utils.showTip(R.string.error_msg_invalid, false);
					}
				});

		// The request runs through the dialog instance, which shows a progress indicator while it
		// is pending.
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
				httpSender);
	}

	private void goToNextPage(Action action,
			final ServiceTeamMember serviceTeamMember) {
		mEditFragment = new ServiceTeamMemberEditFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		// The edit fragment reads its mode from the "action" key and the member from the
		// "ServiceTeamMember" key.
		bundle.putSerializable("action", action);
		bundle.putSerializable("ServiceTeamMember", serviceTeamMember);
		mEditFragment.setArguments(bundle);
		// The target fragment lets the edit screen reach this list; request code 0 is passed along
		// with it.
		mEditFragment.setTargetFragment(ServiceTeamMembersFragment.this, 0);

		// Replace whatever is in the content_frame view with this fragment,
		// and add the transaction to the back stack

		ft.replace(R.id.content_frame, mEditFragment);
		// Adding to the back stack makes Back return to this list, whose onResume then reloads it.
		ft.addToBackStack(null);
		// Commit the transaction
		ft.commit();
	}

	private void addServiceTeamMember() {
		// Unlike goToNextPage, this passes no member and sets no target fragment; only the Add
		// mode goes into the arguments.
		mEditFragment = new ServiceTeamMemberEditFragment();
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, mEditFragment);
		Bundle bundle = new Bundle();
		bundle.putSerializable("action", Action.Add);
		fragmentTransaction.addToBackStack(null);
		// Arguments are set before the commit, while the new fragment is not yet attached.
		mEditFragment.setArguments(bundle);
		fragmentTransaction.commit();
	}

	public String getSelectAction() {
		return mSelectAction;
	}

	/**
	 * Lets a caller choose the scope before onResume; only the four known strings move the
	 * spinner.
	 */
	public void setSelectAction(String selectAction) {
		this.mSelectAction = selectAction;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The map is rebuilt from scratch so only the newly chosen scope is sent; for example,
		// position 2 gives mSelectAction "directJurisdiction", TAG_DIRCT_JURISDICTION and that
		// scope value.
		if (!mParams.isEmpty()) {
			mParams.clear();
		}
		switch (position) {
		case 0:
			// Recording the string here lets selectiveDisplayData restore this choice after the
			// user returns from another screen.
			mSelectAction = "sameGrade";
			mTag = TAG_SAME_GRADE;
			mParams.put("serviceTeamMemberVo.orgScope", "sameGrade");
			break;
		case 1:
			mSelectAction = "allJurisdiction";
			mTag = TAG_ALL_JURISDICTION;
			mParams.put("serviceTeamMemberVo.orgScope", "allJurisdiction");
			isFirstTime = false;
			break;
		case 2:
			mSelectAction = "directJurisdiction";
			mTag = TAG_DIRCT_JURISDICTION;
			isFirstTime = false;
			mParams.put("serviceTeamMemberVo.orgScope", "directJurisdiction");
			break;
		case 3:
			mSelectAction = "all";
			mTag = TAG_ALL;
			mParams.put("serviceTeamMemberVo.orgScope", "all");
			isFirstTime = false;
			break;
		}
		mServiceTeamMemberAdapter.setAction(mActionPath, mParams);
		mServiceTeamMemberAdapter.setmTag(mTag);
		// The list is scrolled to its header and refreshed, then the adapter is reset and
		// refreshed as well.
		mPullToRefreshListView.scrollHeaderAndRefresh();
		mServiceTeamMemberAdapter.resetAdapterAndRefresh();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
