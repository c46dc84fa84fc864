/*
 * Shows a pull-to-refresh list of mood log entries in one of three modes (own logs, comments,
 * subordinate logs), chosen from a spinner in a custom action bar. getActionUrl maps each mode to
 * a request action and fills the adapter's shared mParams map, so the adapter's action and tag are
 * always reset together before a reload. Viewing or editing an entry fetches it by id, parses the
 * JSON with Gson and swaps MoodLogEditFragment into the content frame, passing the current
 * select_action along. A result delivered to onActivityResult is stored in selectAction and
 * applied by the next onResume.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.MoodLogAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

/**
 * Acts as the adapter's click listener, for view, edit and delete on list rows, and as an action
 * bar navigation listener.
 */
public class MoodLogFragment extends Fragment implements ActionBar.OnNavigationListener,
		MoodLogAdapter.MoodLogOnClickListener {
	private OrganizationList attachOrg;
	private View mContentView = null;
	private MoodLogAdapter mMoodLogAdapter;
	private PullToRefreshListView mRefreshView = null;
	private GridActivity mBaseContext;
	/**
	 * Mode identifiers, compared only by equality in getActionUrl and setAddMenuVisibility.
	 */
	private static final int TAG_MYLOG = 83;
	private static final int TAG_SUBLOG = 1234;
	private static final int TAG_MYCOMMENT = 2345;
	/**
	 * Starts in own-log mode, matching spinner position 0 and the initial select_action.
	 */
	private int mTag = TAG_MYLOG;
	private String select_action = "myLoglist";

	private Spinner spinner;
	private Menu mMenu;
	private MoodLogEditFragment mEditFragment;

	/**
	 * Set only from onActivityResult; when non-null, onResume restores that mode instead of
	 * keeping mTag. It is kept separate from select_action, which tracks the spinner.
	 */
	private String selectAction;

	/**
	 * True at start and set to true again before opening the edit fragment; while it is true,
	 * navigation position 0 returns without a reload. Picking position 1 or 2 clears it.
	 */
	private boolean isFirstTime = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a GridActivity, otherwise this cast throws ClassCastException.
		mBaseContext = (GridActivity) activity;
		// Snapshot of the global org at attach time; onResume updates it if the global current
		// org has changed since.
		attachOrg = new OrganizationList();
		attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
		attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Replaces the action bar's title and home icon with the inflated layout, stretched to fill
	 * the bar. Returns null when the activity has no support action bar.
	 */
	private View setActionBarLayout(int layoutId) {
		View v = null;
		ActionBar actionBar = mBaseContext.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = inflator.inflate(layoutId, null);

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);
		}
		return v;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_moodlog, container, false);
		mRefreshView = (PullToRefreshListView) mContentView.findViewById(R.id.moodlog_list);
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(boolean byTouchEvent) {
				// Reloads from the first page and ends the pull indicator straight after the
				// reload is requested.
				mMoodLogAdapter.resetAdapterAndRefresh();
				mRefreshView.onRefreshComplete();
			}
		});
		// The adapter has to exist before getActionUrl runs, because getActionUrl clears and fills
		// the adapter's mParams.
		mMoodLogAdapter = new MoodLogAdapter(
				(PullToRefreshListView.InternalListView) mRefreshView.getRefreshableView());
		mMoodLogAdapter.setMoodLogOnClickListener(this);
		mMoodLogAdapter.setmTag(mTag);
		mMoodLogAdapter.setAction(getActionUrl(mTag));
		mRefreshView.getRefreshableView().setAdapter(mMoodLogAdapter);
		// Runs after the adapter is built because the spinner listener sets the adapter's action
		// and tag.
		getactionBarView();
		return mContentView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void getactionBarView() {

		// Spinner entries come from the moodlog_title array; the listener below treats positions
		// 0, 1 and 2 as own logs, comments and subordinate logs.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, android.R.id.text1, getActivity()
						.getResources().getStringArray(R.array.moodlog_title));

		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		actionBarView.findViewById(R.id.moodlog_title).setVisibility(View.GONE);
		actionBarView.findViewById(R.id.moodlog_addId).setVisibility(View.VISIBLE);

		ImageView moodlog_icon = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
		moodlog_icon.setImageResource(R.drawable.org_normal);
		moodlog_icon.setOnClickListener(new ViewMenuClickListener());

		actionBarView.findViewById(R.id.moodlog_addId).setOnClickListener(
				new ViewMenuClickListener());
		actionBarView.findViewById(R.id.moodlog_searchId).setOnClickListener(
				new ViewMenuClickListener());

		spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.VISIBLE);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A position outside 0..2 keeps the previous mode but still triggers the reload
				// below.
				switch (position) {
				case 0:
					select_action = "myLoglist";
					mTag = TAG_MYLOG;
					break;
				case 1:
					select_action = "myCommentlist";
					mTag = TAG_MYCOMMENT;
					isFirstTime = false;
					break;
				case 2:
					select_action = "mySubLoglist";
					mTag = TAG_SUBLOG;
					isFirstTime = false;
					break;
				}
				// getActionUrl rebuilds mParams for the new mode, so search filters from an
				// earlier dialog are dropped when the mode changes.
				mMoodLogAdapter.setAction(getActionUrl(mTag));
				mMoodLogAdapter.setmTag(mTag);
				mRefreshView.scrollHeaderAndRefresh();
				setAddMenuVisibility(mTag);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A non-null selectAction means the edit page returned a mode. The spinner is moved to the
		// matching position and that mode is reloaded. A string that matches none of the three
		// names causes no reload.
		if (getSelectAction() != null) {
			if (getSelectAction().equals("myLoglist")) {
				spinner.setSelection(0);
				mTag = TAG_MYLOG;
				mMoodLogAdapter.setAction(getActionUrl(mTag));
				mMoodLogAdapter.setmTag(mTag);
				mRefreshView.scrollHeaderAndRefresh();
				setAddMenuVisibility(mTag);
			} else if (getSelectAction().equals("myCommentlist")) {
				spinner.setSelection(1);
				mTag = TAG_MYCOMMENT;
				mMoodLogAdapter.setAction(getActionUrl(mTag));
				mMoodLogAdapter.setmTag(mTag);
				mRefreshView.scrollHeaderAndRefresh();
				setAddMenuVisibility(mTag);
			} else if (getSelectAction().equals("mySubLoglist")) {
				spinner.setSelection(2);
				mTag = TAG_SUBLOG;
				mMoodLogAdapter.setAction(getActionUrl(mTag));
				mMoodLogAdapter.setmTag(mTag);
				mRefreshView.scrollHeaderAndRefresh();
				setAddMenuVisibility(mTag);
			}
		} else {
			// With no returned mode, the list reloads in whatever mode mTag already holds.
			mMoodLogAdapter.setAction(getActionUrl(mTag));
			mMoodLogAdapter.setmTag(mTag);
			mRefreshView.scrollHeaderAndRefresh();
			setAddMenuVisibility(mTag);
		}
		// 把引导的组织结构替换为全局的组织结构
		if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST.getCurrentOrg()
				.getId())) {
			// Take the global org into the snapshot before refresh so the activity redraws with
			// the org the user selected.
			attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
			attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
			((GridActivity) getActivity()).refresh();
		}
		((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(getActivity(),
				((GridActivity) getActivity()).getContentLayout(), R.drawable.login_logo,
				R.string.pass, R.string.cancel) {
			@Override
			public void onDrawerClosed(View view) {
				// Rebuilding the action on close matters for subordinate logs, because
				// getActionUrl reads orgId from the global current org, which the drawer may have
				// just changed. mTag itself is left unchanged.
				mMoodLogAdapter.setAction(getActionUrl(mTag));
				mRefreshView.scrollHeaderAndRefresh();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}
		});
	}

	/**
	 * Fetches one log and then opens the edit page. titleRes is passed as the request tag, and the
	 * request runs behind a progress dialog.
	 */
	private void postViewRequest(String action, int titleRes, String nextAction) {
		HttpSender httpSender = new HttpSender(getActivity(), HttpFactory.getInstance()
				.getHttpClient(), action, null, null, false, false, new HttpCallback() {
			@Override
			public void onReceive(String result, int... tags) {
				// Dates in the response are parsed with the pattern yyyy-MM-dd.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
				PeopleLog peopleLog = null;
				try {
					peopleLog = gson.fromJson(result, new TypeToken<PeopleLog>() {
					}.getType());
				} catch (JsonSyntaxException e) {
					Utils.showTip(R.string.error_response_data_invalid, false);
					Debug.Log(result);
				}
				// If parsing failed, peopleLog is still null here and the page opens without an
				// entry.
				goToNextPage(peopleLog, nextAction, titleRes);
			}

			@Override
			public void onFail(String result, int... tags) {
				Utils.showTip(R.string.error_msg_invalid, false);
			}
		}, new int[] { titleRes });
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(httpSender);
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		// Applies the same position-to-mode mapping as the spinner listener. The difference is
		// that position 0 skips the reload while isFirstTime is set.
		switch (position) {
		case 0:
			select_action = "myLoglist";
			mTag = TAG_MYLOG;
			if (isFirstTime) {
				// 首次进入时跳过刷新
				return false;
			}
			break;
		case 1:
			select_action = "myCommentlist";
			mTag = TAG_MYCOMMENT;
			isFirstTime = false;
			break;
		case 2:
			select_action = "mySubLoglist";
			mTag = TAG_SUBLOG;
			isFirstTime = false;
			break;
		}
		mMoodLogAdapter.setAction(getActionUrl(mTag));
		mMoodLogAdapter.setmTag(mTag);
		mRefreshView.scrollHeaderAndRefresh();
		setAddMenuVisibility(mTag);
		// Returns false for every position.
		return false;
	}

	@Override
	public void dataDeleted() {
		// After a row is deleted, the list reloads from the top with the current action and
		// parameters.
		mRefreshView.scrollHeaderAndRefresh();
	}

	@Override
	public void dataEdit(String id) {
		String nextAction = getString(R.string.action_moodlog_update);
		// For example, id "42" gives the view action followed by "?peopleLog.id=42". The page then
		// saves through the update action.
		String action = getString(R.string.action_moodlog_view) + "?peopleLog.id=" + id;
		int titleRes = R.string.moodlog_edit;
		postViewRequest(action, titleRes, nextAction);
	}

	private void goToNextPage(PeopleLog peopleLog, String action, int titleRes) {
		// Setting this flag stops the next navigation callback for position 0 from reloading when
		// the user returns.
		isFirstTime = true;
		mEditFragment = new MoodLogEditFragment(action, peopleLog, titleRes);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		// Passes the current mode under "select_action" so the edit page can report it back.
		bundle.putString("select_action", select_action);
		mEditFragment.setArguments(bundle);
		// This fragment is registered as the target with request code 0 so the edit page can
		// answer through onActivityResult.
		mEditFragment.setTargetFragment(this /* 目的Fragment */, 0);
		ft.replace(R.id.content_frame, mEditFragment);
		// Adding to the back stack lets Back restore this list fragment.
		ft.addToBackStack(null);
		ft.commit();
	}

	private String getActionUrl(int tag) {
		// Parameters are cleared first, so callers must put any extra filters after this call, as
		// the search dialog does.
		mMoodLogAdapter.mParams.clear();
		String string = null;
		switch (tag) {
		case TAG_MYLOG:
			string = getString(R.string.action_moodlog_list);
			break;
		// Only subordinate-log mode adds parameters: orgId, read from the global current org, and
		// searchPeopleLogVo.isPeer set to "true". A tag outside the three modes returns null.
		case TAG_SUBLOG:
			mMoodLogAdapter.mParams.put("orgId", ""
					+ CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
			mMoodLogAdapter.mParams.put("searchPeopleLogVo.isPeer", "true");
			string = getString(R.string.action_sublog_list);
			break;
		case TAG_MYCOMMENT:
			string = getString(R.string.action_commentlog_list);
			break;
		}
		return string;
	}

	/**
	 * One class serves the org icon, add and search views and picks its behaviour by view id. The
	 * transaction is begun on every click but committed only in the add branch.
	 */
	private class ViewMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			switch (v.getId()) {
			case R.id.moodlog_icon:
				// The org icon toggles the start drawer open or closed.
				if (((GridActivity) getActivity()).mContentLayout
						.isDrawerOpen(Gravity.START)) {
					((GridActivity) getActivity()).mContentLayout
							.closeDrawer(Gravity.START);
				} else {
					((GridActivity) getActivity()).mContentLayout
							.openDrawer(Gravity.START);
				}
				break;
			case R.id.moodlog_addId: {
				// Opens the edit page with no entry and the add action. Unlike goToNextPage, it
				// sets no arguments and no target fragment.
				isFirstTime = true;
				String action = getString(R.string.action_moodlog_add);
				mEditFragment = new MoodLogEditFragment(action, null,
						R.string.moodlog_add);
				mFragmentTransaction.replace(R.id.content_frame, mEditFragment);
				mFragmentTransaction.addToBackStack(null);
				mFragmentTransaction.commit();
				break;
			}
			case R.id.moodlog_searchId:
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_layout_moodlog_search, null);
				// A picked date is written into the tapped field, and cancelling the picker
				// empties that field.
				DatePickerWidget dpw = new DatePickerWidget(getActivity()) {
					@Override
					public void onDatePicked(String date, View caller) {
						((EditText) caller).setText(date);
					}

					@Override
					public void onCanceled(View caller) {
						((EditText) caller).setText("");
					}
				};
				final InputView dialogTitle = (InputView) view.findViewById(R.id.dialog_moodlog_title);
				final InputView dialogPublishDate = (InputView) view
						.findViewById(R.id.dialog_moodlog_publishDate);
				final InputView dialogAddress = (InputView) view
						.findViewById(R.id.dialog_moodlog_address);
				final InputView dialogBelonger = (InputView) view
						.findViewById(R.id.dialog_moodlog_belonger);
				final BaseDialog.Builder dialog = new BaseDialog.Builder(getActivity()).addCloseIcon()
						.setDialogContentView(view).setTitle(R.string.search);
				Button confirm = (Button) view.findViewById(R.id.ok);
				Button cancel = (Button) view.findViewById(R.id.cancel);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Called first because it clears mParams; the four search fields are then
						// added on top of the mode's base parameters. For subordinate logs, orgId
						// and isPeer stay in the request.
						String mAction = getActionUrl(mTag);
						mMoodLogAdapter.mParams.put("searchPeopleLogVo.title", dialogTitle.getText());
						// The publish-date field is sent as searchPeopleLogVo.endDate.
						mMoodLogAdapter.mParams.put("searchPeopleLogVo.endDate",
								dialogPublishDate.getText());
						mMoodLogAdapter.mParams
								.put("searchPeopleLogVo.address", dialogAddress.getText());
						mMoodLogAdapter.mParams.put("searchPeopleLogVo.belonger",
								dialogBelonger.getText());
						mMoodLogAdapter.setAction(mAction);
						mMoodLogAdapter.setmTag(mTag);
						// Unlike a mode change, this reloads without scrolling the header, keeping
						// the newly set filters.
						mMoodLogAdapter.resetAdapterAndRefresh();
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				// The publish-date field opens the date picker, with that field as the caller that
				// receives the chosen date.
				view.findViewById(R.id.dialog_moodlog_publishDate).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dpw.setPickerCaller(v).showDatePicker();
							}
						});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Does nothing until mMenu is set. Menu item 0 is shown only in own-log mode and hidden in the
	 * other two modes.
	 */
	private void setAddMenuVisibility(int tag) {
		if (mMenu != null) {
			if (tag == TAG_MYLOG) {
				mMenu.getItem(0).setVisible(true);
			} else {
				mMenu.getItem(0).setVisible(false);
			}
		}
	}

	@Override
	public void dataView(String id) {
		// Read-only view of a log: same request as dataEdit but with no next action.
		String action = getString(R.string.action_moodlog_view) + "?peopleLog.id=" + id;
		int titleRes = R.string.moodlog_view;
		postViewRequest(action, titleRes, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK stores the returned mode. It then takes effect in the next onResume, not
		// immediately.
		if (resultCode == Activity.RESULT_OK) {
			selectAction = data.getStringExtra("select_action");
			setSelectAction(selectAction);
		}
	}

	public String getSelectAction() {
		return selectAction;
	}

	public void setSelectAction(String selectAction) {
		this.selectAction = selectAction;
	}
}
