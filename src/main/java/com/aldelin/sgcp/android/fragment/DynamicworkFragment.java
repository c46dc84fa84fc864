/*
 * Shows a pull-to-refresh list of job content records for one of two modules, chosen by the
 * "moduleType" argument, and scoped to the globally selected organization in
 * CommonVariable.CURRENTORGLIST. The list endpoint and its parameters are handed to a
 * DynamicWorkAdapter through setAction. The action bar spinner, the navigation callback and the
 * search dialog each swap that request and trigger a refresh. onResume restores the organization
 * captured at attach time if the global one has changed, then installs a fresh adapter. Tapping a
 * row fetches the full record and opens it in a detail fragment on the back stack.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.DynamicWorkAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.JobContent;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for list row taps, action bar navigation changes and adapter callbacks; the adapter
 * reports an empty result through onShowNoDataTip.
 */
public class DynamicworkFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, ActionBar.OnNavigationListener, DynamicWorkAdapter.OnDynamicClickListener {
	/**
	 * Set by the list loads, so whichever list load set it last decides which endpoint the next
	 * search uses.
	 */
	private String action = "";
	/**
	 * Values compared against the "moduleType" argument; a value matching neither constant leaves
	 * action empty in onCreate.
	 */
	public static final String DYNMAI_WORK = "dynmaic_work";
	public static final String INFO_PROGRESS = "info_progress";
	/**
	 * Replaced on every onResume, so the refresh, spinner, navigation and search handlers must
	 * read this field at call time rather than keep their own reference.
	 */
	private DynamicWorkAdapter mAdapter;
	private ImageButton searchImgBut,addImgBut;
	/**
	 * Must be present in the arguments: onCreate and onCreateView call equals on it and would
	 * throw NullPointerException if it were null.
	 */
	private String moduleType;
	private boolean isHaveHomeButton = false;
	private boolean isHaveAddButton = true;
	private boolean isFirstTime = true;
	private Spinner spinner;
	private MyAdapter adapter;
	private PullToRefreshListView mPullToRefreshListView;
	private ImageView issueLogImg;
	private View mContentView;
	private TextView actionBarTitle;
	/**
	 * Snapshot of the global organization taken in onAttach, used by onResume to undo a change of
	 * current organization made while this fragment was away.
	 */
	private OrganizationList attachOrg;
	private DatePickerWidget mDatePickerWidget;
	private Menu mMenu;
	private SharedPreferences mSharedPreferences;
	private String mTitle;
	
	private ListView listView;
	private TextView noDataTextView;
	@Override
	public void onAttach(Activity activity) {
		 // Records the global current org and its child list as they stand at attach time, for the
		 // comparison in onResume.
		 attachOrg=new OrganizationList();
		 attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
		 attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
		 // The host must be a GridActivity, otherwise this cast throws ClassCastException; the
		 // drawer and refresh calls below also depend on it.
		 actionBarActivity = (GridActivity) activity;
		// getArguments() returns null when no arguments were set, in which case the next line
		// throws, so the fragment must always be created with a bundle.
		Bundle bundle = getArguments();
		mTitle = bundle.getString("title");
		moduleType = bundle.getString("moduleType");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Chooses the initial list endpoint from the module type; later spinner or navigation
		// choices overwrite it.
		if(moduleType.equals(INFO_PROGRESS)){
			action = getString(R.string.action_get_inforprogress_list);
		} else if (moduleType.equals(DYNMAI_WORK)) {
			action = getString(R.string.action_get_dynamicwork_list);
		}
		// Without this the menu callbacks below are never invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_dynamicwork, null);
		mPullToRefreshListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.dynamicwork_list);
		noDataTextView = (TextView) mContentView.findViewById(R.id.nodata_tv);
		// A pull resets the adapter and marks the pull complete straight away instead of waiting
		// for any data to arrive.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(boolean byTouchEvent) {
						mAdapter.resetAdapterAndRefresh();
						mPullToRefreshListView.onRefreshComplete();
					}
				});
		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
		// An org level whose internal id is 0 gets the "type1" spinner arrays, any other level the
		// plain arrays, each chosen per module type.
		if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 0) {
			if (moduleType.equals(DYNMAI_WORK)) {
				adapter = new MyAdapter(
						getActivity(),
						android.R.layout.simple_list_item_1,
						android.R.id.text1,
						getActivity().getResources().getStringArray(
								R.array.dynamicwork_type1));
			} else {
				adapter = new MyAdapter(
						getActivity(),
						android.R.layout.simple_list_item_1,
						android.R.id.text1,
						getActivity().getResources().getStringArray(
								R.array.infoprogress_type1));
			}
		} else {
			if (moduleType.equals(DYNMAI_WORK)) {
				adapter = new MyAdapter(
						getActivity(),
						android.R.layout.simple_list_item_1,
						android.R.id.text1,
						getActivity().getResources().getStringArray(
								R.array.dynamicwork_type));
			} else {
				adapter = new MyAdapter(getActivity(),
						android.R.layout.simple_list_item_1,
						android.R.id.text1,
						getActivity().getResources().getStringArray(
								R.array.infoprogress_type));

			}
		}
		// Custom action bar: the title starts hidden and is shown only through text set on level
		// selection, the add and search buttons stay hidden, the icon toggles the drawer and the
		// spinner picks the level.
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		actionBarTitle = (TextView) actionBarView.findViewById(R.id.moodlog_title);
		actionBarTitle.setVisibility(View.GONE);
		addImgBut = (ImageButton) actionBarView.findViewById(R.id.moodlog_addId);
		searchImgBut = (ImageButton) actionBarView.findViewById(R.id.moodlog_searchId);
		searchImgBut.setVisibility(View.GONE);
		addImgBut.setVisibility(View.GONE);
		issueLogImg = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
		issueLogImg.setImageResource(R.drawable.org_normal);
		issueLogImg.setOnClickListener(new ViewMenuClickListener());
		issueLogImg.setVisibility(View.VISIBLE);
		spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.VISIBLE);
		// Created before the spinner listener is attached, because a Spinner reports its initial
		// selection once laid out and the handler calls mAdapter.setAction.
		mAdapter=new DynamicWorkAdapter(mPullToRefreshListView.getRefreshableView());
		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
		// Registers this fragment so the adapter can call back onShowNoDataTip.
		mAdapter.setOnfinish(this);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 requests jobContentLevel "0" and position 1 requests "1"; any other
				// position changes nothing. For example, picking position 1 in the info module
				// sends orgId, jobContentLevel=1 and moduleType=informatization.
				switch (position) {
				case 0:
					HashMap<String, String> parmas1 = new HashMap<String, String>();
					parmas1.put("orgId", CommonVariable.CURRENTORGLIST
							.getCurrentOrg().getId());
					parmas1.put("jobContentLevel", String.valueOf("0"));
					if (moduleType.equals(INFO_PROGRESS)) {
						parmas1.put("moduleType", "informatization");
					}
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					action = getString(R.string.action_get_dynamicwork_list);
					mAdapter.setAction(action, parmas1);
					// Scrolls to the header and refreshes with the new request, then clears the
					// refreshing state.
					mPullToRefreshListView.scrollHeaderAndRefresh();
					mPullToRefreshListView.onRefreshComplete();
					if (moduleType.equals(INFO_PROGRESS)) {
						actionBarTitle.setText(getString(R.string.current_level_info));
					}
					if (moduleType.equals(DYNMAI_WORK)) {
						actionBarTitle.setText(getString(R.string.current_level_work));
					} 
					break;
				case 1:
					HashMap<String, String> parmas2 = new HashMap<String, String>();
					parmas2.put("orgId", CommonVariable.CURRENTORGLIST
							.getCurrentOrg().getId());
					parmas2.put("jobContentLevel", String.valueOf("1"));
					if (moduleType.equals(INFO_PROGRESS)) {
						parmas2.put("moduleType", "informatization");
					}
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					action = getString(R.string.action_get_dynamicwork_list);
					mAdapter.setAction(action, parmas2);
					mPullToRefreshListView.scrollHeaderAndRefresh();
					mPullToRefreshListView.onRefreshComplete();
					if (moduleType.equals(INFO_PROGRESS)) {
						actionBarTitle.setText(getString(R.string.under_level_info));
					}
					if (moduleType.equals(DYNMAI_WORK)) {
						actionBarTitle.setText(getString(R.string.under_level_work));
					} 
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		// Compares ids only. Example: attached while org A was current, the user switched to org B
		// elsewhere and returned: the global list is set back to the A snapshot and the activity
		// refreshes.
		if(!attachOrg.getCurrentOrg().getId().equals(CommonVariable.CURRENTORGLIST.getCurrentOrg().getId())){
			CommonVariable.CURRENTORGLIST=attachOrg;
			((GridActivity) getActivity()).refresh();
		}
		((GridActivity) getActivity())
				.setDrawerListener(new ActionBarDrawerToggle(getActivity(),
						// host Activity
						((GridActivity) getActivity()).getContentLayout(),
						// DrawerLayout object
						R.drawable.login_logo,
						// nav drawer image to replace 'Up' caret
						R.string.pass,
						// "open drawer" description for accessibility
						R.string.cancel
				// "close drawer" description for accessibility
				) {
					// Closing the drawer reloads the list, so a change of organization made in the
					// drawer is shown.
					@Override
					public void onDrawerClosed(View drawerView) {
						mPullToRefreshListView.scrollHeaderAndRefresh();
					}

					@Override
					public void onDrawerOpened(View drawerView) {
					}
				});
		// Each resume starts again at level "0" for the current org, using whatever endpoint
		// action holds at this point.
		HashMap<String, String> parmas1 = new HashMap<String, String>();
		if(moduleType.equals(INFO_PROGRESS)){
			parmas1.put("moduleType", "informatization");
		}
		parmas1.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg()
				.getId());
		parmas1.put("jobContentLevel", String.valueOf("0"));
		// A new adapter on each resume drops the previous one's items and request.
		mAdapter=new DynamicWorkAdapter(mPullToRefreshListView.getRefreshableView());
		mAdapter.setAction(action, parmas1);
		mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Builds the view request from the tapped row; the item at that position must be a
		// JobContent or the cast throws ClassCastException.
		HashMap<String, String> params = new HashMap<String, String>();
		if (!params.isEmpty()) {
			params.clear();
		}
		params.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg()
				.getId());
		params.put("jobContent.id", ((JobContent) mAdapter.getItem(position)).getId());
		params.put("mode", "view");
		// The view endpoint is kept in a local, so the shared action field keeps the list endpoint.
		String viewAction = action;
		if(moduleType.equals(INFO_PROGRESS)){
			viewAction = getActivity().getResources().getString(R.string.action_inforprogress_view);
			params.put("moduleType", "informatization");
		} else if (moduleType.equals(DYNMAI_WORK)){
			viewAction = getActivity().getResources().getString(R.string.action_dynamicwork_view);
		}
		// Sends the request with a progress indicator, tagged 0; the response arrives in onReceive
		// or onFail below.
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(new HttpSender(
				getActivity(),
				HttpFactory.getInstance().getHttpClient(),
				viewAction,
				HttpUtils.constructParameter(params),
				null,
				false,
				true, new HttpCallback() {

					@Override
					public void onReceive(String result, int... tags) {
						// The transaction is begun before parsing, but it is committed only when
						// parsing succeeds, so a null or empty result leaves the screen unchanged.
						FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
						JobContent entity = new JobContent();
						// Dates in the response are parsed with the pattern yyyy-MM-dd.
						final Gson gson = new GsonBuilder()
								.setDateFormat("yyyy-MM-dd").create();
						if(result!=null&&!result.equals("")){
							try {
							      entity = gson.fromJson(result,
							    		  JobContent.class);
							      Bundle bundle = new Bundle();
									bundle.putString("moduleType", moduleType);
									bundle.putSerializable("content", entity);
									// The parsed record and the module type travel to the detail
									// fragment in its arguments.
									DynamicworkDetailFragment mFragment = new DynamicworkDetailFragment();
									mFragment.setArguments(bundle);
									fragmentTransaction.replace(R.id.content_frame,
											mFragment);
									// Putting the replacement on the back stack lets the back key
									// return to this list.
									fragmentTransaction.addToBackStack(null);
									fragmentTransaction.commit();
						      } catch (Exception e) {
						    	  if (null != e) {
									e.printStackTrace();
								}
						    	  }
						}
						
					}

					@Override
					public void onFail(String result, int... tags) {
						// The failure text from the HTTP layer is shown as a tip.
						Utils.showTip(result, false);
					}

				}, new int[] { 0 }));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The return item closes the whole host activity, not just this fragment.
		case R.id.issue_menu_return:
			getActivity().finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Relies on menu_issue_edit having at least two items: the first is retitled as back and
		// the second is hidden.
		inflater.inflate(R.menu.menu_issue_edit, menu);
		mMenu = menu;
		mMenu.getItem(0).setTitle(getString(R.string.back));
		mMenu.getItem(1).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Toggles the host's drawer on the start edge: an open drawer is closed, a closed one is
	 * opened.
	 */
	private class ViewMenuClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.moodlog_icon:
				if(((GridActivity) getActivity()).mContentLayout.isDrawerOpen(Gravity.START)){
					((GridActivity) getActivity()).mContentLayout.closeDrawer(Gravity.START);
				} else {
					((GridActivity) getActivity()).mContentLayout.openDrawer(Gravity.START);
				}
				break;
			}
		}
	}
	
	/**
	 * Builds and shows a search dialog whose confirm button replaces the adapter's request with
	 * the filled-in fields and refreshes the list.
	 */
	public void showSearchDialog() {
		LayoutInflater inflate = LayoutInflater.from(getActivity());
		// The picker writes the chosen date into the view that opened it and clears that view on
		// cancel; the view is cast to EditText, so only EditText views may be passed to
		// setPickerCaller.
		mDatePickerWidget = new DatePickerWidget(getActivity()) {

			@Override
			public void onDatePicked(String dateString, View pickerCaller) {
				super.onDatePicked(dateString, pickerCaller);
				((EditText) pickerCaller).setText(dateString);
			}

			@Override
			public void onCanceled(View pickerCaller) {
				super.onCanceled(pickerCaller);
				((EditText) pickerCaller).setText("");
			}
		};
		View view = inflate.inflate(R.layout.dialog_layout_issuesearch, null);
		final InputView issueName = (InputView) view
				.findViewById(R.id.dialog_issuename);
		final InputView occurLocation = (InputView) view
				.findViewById(R.id.issue_position);
		final InputView occurDate = (InputView) view
				.findViewById(R.id.dialog_issuetime);
		final InputView serialNumber = (InputView) view
				.findViewById(R.id.issue_serialNumber);
		final InputView endTime = (InputView) view
				.findViewById(R.id.dialog_issue_endtime);
		final Button confirm = (Button) view.findViewById(R.id.ok);
		final Button cancel = (Button) view.findViewById(R.id.cancel);
		final BaseDialog.Builder dialog = new BaseDialog.Builder(getActivity()).addCloseIcon()
				.setDialogContentView(view).setTitle("查询");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only fields that are non-blank after trimming are sent, but their text is sent
				// untrimmed: "  abc " passes the check and goes out with its spaces.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("orgId", CommonVariable.CURRENTORGLIST
						.getCurrentOrg().getId()
						+ "");
				if (!issueName.getText().toString().trim().equals("")) {
					params.put("searchIssueVo.subject", issueName.getText()
							.toString());
				}
				if (!occurLocation.getText().toString().trim().equals("")) {
					params.put("searchIssueVo.occurLocation", occurLocation
							.getText().toString());
				}
				if (!occurDate.getText().toString().trim().equals("")) {
					params.put("searchIssueVo.occurFrom", occurDate.getText()
							.toString());
				}
				if (!endTime.getText().toString().trim().equals("")) {
					params.put("searchIssueVo.occurEnd",
							endTime.getText().toString());
				}
				if (!serialNumber.getText().toString().trim().equals("")) {
					params.put("searchIssueVo.serialNumber", serialNumber
							.getText().toString());
				}
				// Searches the endpoint that action currently holds, so the result depends on
				// which list load last set it.
				mAdapter.setAction(action, params);
				mPullToRefreshListView.scrollHeaderAndRefresh();
				mPullToRefreshListView.onRefreshComplete();
				if (null != dialog) {
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != dialog) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();

		// Both date fields open the same picker widget, which remembers the tapped view as its
		// caller before showing.
		occurDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDatePickerWidget.setPickerCaller(v).showDatePicker();
			}
		});

		endTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDatePickerWidget.setPickerCaller(v).showDatePicker();
			}
		});
	}

	/**
	 * Spinner adapter over the level labels taken from the string array given to it.
	 */
	private class MyAdapter extends ArrayAdapter<String> {
		private List<String> mDatas = new ArrayList<String>();

		public MyAdapter(Context context, int resource, int textViewResourceId,
				String[] objects) {
			super(context, resource, textViewResourceId, objects);
			mDatas.add("本级");
			mDatas.add("下辖");
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return super.getDropDownView(position, convertView, parent);
		}
	}

	@Override
	public void onShowNoDataTip() {
		noDataTextView.setVisibility(View.VISIBLE);
		mPullToRefreshListView.setVisibility(View.GONE);
		mContentView.invalidate();
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		switch (itemPosition) {
		case 0:
			HashMap<String, String> parmas1 = new HashMap<String, String>();
			parmas1.put("orgId", CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId());
			parmas1.put("jobContentLevel", String.valueOf("0"));
			if (moduleType.equals(INFO_PROGRESS)) {
				parmas1.put("moduleType", "informatization");
			}
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			action = getString(R.string.action_get_dynamicwork_list);
			mAdapter.setAction(action, parmas1);
			mPullToRefreshListView.scrollHeaderAndRefresh();
			mPullToRefreshListView.onRefreshComplete();
			if (moduleType.equals(INFO_PROGRESS)) {
				actionBarTitle.setText(getString(R.string.current_level_info));
			}
			if (moduleType.equals(DYNMAI_WORK)) {
				actionBarTitle.setText(getString(R.string.current_level_work));
			} 
			break;
		case 1:
			HashMap<String, String> parmas2 = new HashMap<String, String>();
			parmas2.put("orgId", CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId());
			parmas2.put("jobContentLevel", String.valueOf("1"));
			if (moduleType.equals(INFO_PROGRESS)) {
				parmas2.put("moduleType", "informatization");
			}
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			action = getString(R.string.action_get_dynamicwork_list);
			mAdapter.setAction(action, parmas2);
			mPullToRefreshListView.scrollHeaderAndRefresh();
			mPullToRefreshListView.onRefreshComplete();
			if (moduleType.equals(INFO_PROGRESS)) {
				actionBarTitle.setText(getString(R.string.under_level_info));
			}
			if (moduleType.equals(DYNMAI_WORK)) {
				actionBarTitle.setText(getString(R.string.under_level_work));
			} 
			break;
		}
		return false;
	}

}
