/*
 * Shows a pull-to-refresh list of issues and sends taps on rows and row actions to the detail,
 * acceptance, handling or closing-audit screens. onAttach reads the fragment arguments into
 * fields. onCreateView then picks the list endpoint into action, with extra parameters in
 * mHashMap, and refresh hands both to IssueAdapter, which loads the data. In the default case the
 * title opens a chooser that switches the list at runtime, and a search dialog swaps in filter
 * parameters until the next refresh. Menu visibility flags go into private shared preferences on
 * pause and are read back when the options menu is built.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.lib.dialog.DatePickerDialog;
import com.aldelin.lib.dialog.DialogUtils;
import com.aldelin.lib.dialog.SingleOptionDialog;
import com.aldelin.lib.util.DateUtils;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.EvaluateActivity;
import com.aldelin.sgcp.android.activity.issue.activity.IssueCosingAuditHandleActivity;
import com.aldelin.sgcp.android.activity.issue.activity.IssueDetailActivity;
import com.aldelin.sgcp.android.activity.issue.activity.IssueHandleActivity;
import com.aldelin.sgcp.android.adapter.IssueAdapter;
import com.aldelin.sgcp.android.adapter.IssueAdapter.OnIssueClickListener;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.IssueConfirmation;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.bean.issue.PetConfirmation;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the row click listener of the list and as the adapter's OnIssueClickListener, so
 * IssueAdapter calls back into onRefresh, onEvaluate and onHandleClickListener.
 */
public class IssueFragment extends Fragment implements
		OnItemClickListener, OnIssueClickListener {
	/**
	 * These are the values accepted under the ISSUE_TYPE argument; onCreateView matches issueType
	 * against each of them to pick the list endpoint and title.
	 */
	public static final String ISSUE_TODO = "todo";
	public static final String ISSUE_DONE = "done";
	public static final String ISSUE_FINISH = "finish";
	public static final String ISSUE_CLOSING_AUDIT = "closing_audit";
	public static final String ISSUE_EXAM = "exam";
	public static final String ISSUE_CHARGE_BACK_AUDIT = "issue_charge_back_audit";
	
	/**
	 * Argument key for the list type; issueHandle passes a type on to IssueHandleActivity under
	 * the same literal key.
	 */
	public static final String ISSUE_TYPE = "issueType";
	/**
	 * Host activity, cast in onAttach; its support action bar carries the custom title view.
	 */
	private GridActivity mBaseContext;
	private View mContentView;
	private Menu mMenu;
	/**
	 * Extra request parameters that refresh gives to the adapter; they are filled only in the
	 * issue_through case and stay empty otherwise.
	 */
	private HashMap<String, String> mHashMap;
	private PullToRefreshListView mPullToRefreshListView;
	private IssueAdapter mIssueAdapter;
	private SharedPreferences mSharedPreferences;
	/**
	 * Endpoint string for the list on screen, taken from string resources; onHandleClickListener
	 * and issueHandle also compare it to tell which list is showing.
	 */
	private String action ="";
	/**
	 * Built in onAttach with the same child list and current organization as the global current
	 * organization list.
	 */
	private OrganizationList attachOrg;
	private ImageButton moreImgBut;
	/**
	 * Stays null when isShowActionBar is false, because only the action bar branch of onCreateView
	 * assigns it.
	 */
	private TextView  actionBarTitle;
	private String issueType = "";
	/**
	 * choiceDate and throughType are read from the arguments only when operateType is
	 * issue_through, and are then sent as request parameters.
	 */
	private String choiceDate = "";
	private String throughType ="";
	private String operateType ="";
	
	/**
	 * Both flags are written to preferences in onPause; isHaveAddButton later decides whether menu
	 * items are visible.
	 */
	private boolean isHaveHomeButton = false;
	private boolean isHaveAddButton = true;
	private boolean isShowActionBar = true;
	private ListView listView;
 	
	@Override
	public void onAttach(Activity activity) {
		// Runs before onCreate and onCreateView, so every field derived from the arguments is set
		// before the view picks its list.
		mHashMap =new HashMap<String, String>();	
		attachOrg = new OrganizationList();
		attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
		attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getString returns null when the key is absent, which is why operateType is
			// null-checked here and again in onCreateView.
			operateType = bundle.getString("operateType");
			if(operateType  != null 
					&& !operateType.equals("")
					&& operateType.equals("issue_through")
					){
				if(bundle.getString("choiceDate") !=null){
					choiceDate = bundle.getString("choiceDate");
				}
				if(bundle.getString("throughType") !=null){
					throughType = bundle.getString("throughType");
				}
			}
			if (bundle.getString(ISSUE_TYPE) != null) {
				issueType = bundle.getString(ISSUE_TYPE);
			}
			isShowActionBar = bundle.getBoolean("isShowActionBar", true);
		}
		// The host must be a GridActivity; any other activity makes this cast throw
		// ClassCastException.
		mBaseContext = (GridActivity) activity;
		super.onAttach(activity);
	}
 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences file private to the app, used by onPause, onDetach and onCreateOptionsMenu.
		mSharedPreferences = getActivity().getSharedPreferences("issue_fragment_state", Context.MODE_PRIVATE);
	}
	
 	
	/**
	 * Replaces the action bar title with a custom view inflated from layoutId that fills the bar,
	 * and returns that view. Returns null when the activity has no support action bar.
	 */
	private View setActionBarLayout(int layoutId) {
		View v = null;
		ActionBar actionBar = mBaseContext.getSupportActionBar();
		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflator.inflate(layoutId, null);
			LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);
		}
		return v;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_issue, null);
		mPullToRefreshListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.issue_list);
		mPullToRefreshListView.setLoadPageWhileSetAdapter(false);
		mIssueAdapter = new IssueAdapter(
				mPullToRefreshListView.getRefreshableView());
		mIssueAdapter.setOnfinish(this);
		mPullToRefreshListView.getRefreshableView().setAdapter(mIssueAdapter);

		listView = (ListView) mContentView.findViewById(R.id.listView);
		// A pull reloads from the first page with whatever action and parameters the adapter holds
		// at that moment, then ends the refresh indicator.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(boolean byTouchEvent) {
						mIssueAdapter.resetAdapterAndRefresh();
						mPullToRefreshListView.onRefreshComplete();
					}
				});

		// The second, plain list is hidden in every branch below, so only the pull-to-refresh list
		// is shown.
		listView.setVisibility(View.GONE);
		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
		
		// In the custom bar the back icon finishes the host activity and the right-hand icon opens
		// the search dialog; the add icon is hidden.
		if(isShowActionBar){

			View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
			actionBarTitle = (TextView) actionBarView.findViewById(R.id.moodlog_title);
			actionBarTitle.setVisibility(View.VISIBLE);
			ImageButton addImgBut = (ImageButton) actionBarView
					.findViewById(R.id.moodlog_addId);
			moreImgBut = (ImageButton) actionBarView
					.findViewById(R.id.moodlog_searchId);

			addImgBut.setVisibility(View.GONE);
			ImageView moodlog_icon = (ImageView) actionBarView
					.findViewById(R.id.moodlog_icon);
			moodlog_icon.setImageResource(R.drawable.icon_back);
			moodlog_icon.setOnClickListener(new ViewMenuClickListener());
			moreImgBut.setOnClickListener(new ViewMenuClickListener());
		}
		
		if(issueType.equals(ISSUE_TODO)){
			showTodoIssueAbout();
		}else
		if(issueType.equals(ISSUE_DONE)){
			showIssueDoneAbout();
		}else
		if(issueType.equals(ISSUE_FINISH)){
			showIssueFinshAbout();
		}else	
		if(issueType.equals(ISSUE_CLOSING_AUDIT)){
			showIssueClosingAudit();
		}else if(issueType.equals(ISSUE_EXAM)){
			listView.setVisibility(View.GONE);
			action = getString(R.string.action_prang_exam_list);
			setActionBarTitle(getString(R.string.exam_issue));
			isHaveHomeButton =false;
			isHaveAddButton = false;
		}else if(issueType.equals(ISSUE_CHARGE_BACK_AUDIT)){//退单审核件
			showIssueChargeBackAudit();
		}else if(operateType  != null 
				&& !operateType.equals("")
				&& operateType.equals("issue_through")){
			listView.setVisibility(View.GONE);
			action = getString(R.string.action_issue_static_through_data);
			// These three entries become extra parameters on every request of this list, because
			// refresh passes mHashMap to the adapter.
			mHashMap.put("dateForMobile",choiceDate);
			mHashMap.put("issueType",issueType);
			mHashMap.put("throughType",throughType);
			setActionBarTitle(getString(R.string.static_through_issue));
			isHaveHomeButton =false;
			isHaveAddButton = false;
		}else {
			listView.setVisibility(View.GONE);
			action = getString(R.string.action_issue_list);
			setActionBarTitle(getString(R.string.todo_issue));
			if(actionBarTitle!=null){
				// Only this default branch makes the title tappable for switching lists.
				actionBarTitle.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showIssueTypeChangeDialog();						
					}
				});
			}
			isHaveHomeButton =false;
			isHaveAddButton = false;
		}

		// Loads the first page for the chosen action; onResume calls refresh again right after.
		refresh();
		return mContentView;
	}
	/**
	 * Each show helper sets the endpoint and title for one list type. None of them touches
	 * mHashMap or issueType, so after a switch issueType still holds the value from the arguments.
	 */
	private void showIssueChargeBackAudit() {
		listView.setVisibility(View.GONE);
		action = getString(R.string.action_issue_searchReturnIssue);
		isHaveHomeButton =false;
		isHaveAddButton = false;
		setActionBarTitle(getString(R.string.charge_back_audit));
	}
	private void showIssueClosingAudit() {
		listView.setVisibility(View.GONE);
		action = getString(R.string.action_issue_ClosingAuditlist);
		isHaveHomeButton =false;
		isHaveAddButton = false;
		setActionBarTitle(getString(R.string.closing_audit));
	}
	private void showIssueFinshAbout() {
		listView.setVisibility(View.GONE);
		action = getString(R.string.action_issue_Completedlist);
		isHaveHomeButton =false;
		isHaveAddButton = false;
		setActionBarTitle(getString(R.string.finish_issue));
	}
	private void showIssueDoneAbout() {
		listView.setVisibility(View.GONE);
		action = getString(R.string.action_issue_donelist);
		isHaveHomeButton =false;
		isHaveAddButton = false;
		setActionBarTitle(getString(R.string.done_issue));
	}
	private void showTodoIssueAbout() {
		listView.setVisibility(View.GONE);
		action =  getString(R.string.action_issue_list);
		isHaveHomeButton =false;
		isHaveAddButton = false;
		setActionBarTitle(getString(R.string.todo_issue));
	}
	/**
	 * Offers five list types as fixed labels, in the same order as the show helpers; the chosen
	 * label runs its helper, and refresh reloads even when no label matched.
	 */
	private void showIssueTypeChangeDialog(){
		List<String> list = new ArrayList<String>();
		list.add("我的事件-待办");
		list.add("我的事件-在办");
		list.add("我的事件-已办结");
		list.add("结案审核件");
		list.add("退单审核件");
		DialogUtils.showSingleOptionDialog(getActivity(), list, "请选择", new SingleOptionDialog.SingleOptionDialogListener() {
			
			public void onSingleOptionItemSelected(String selectedItem, int id) {
				if(selectedItem.equals("我的事件-待办")){
					showTodoIssueAbout();
				}else if(selectedItem.equals("我的事件-在办")){
					showIssueDoneAbout();
				}else if(selectedItem.equals("我的事件-已办结")){
					showIssueFinshAbout();
				}else if(selectedItem.equals("结案审核件")){
					showIssueClosingAudit();
				}else if(selectedItem.equals("退单审核件")){
					showIssueChargeBackAudit();
				}
				refresh();
			}
		});
	}

	/**
	 * Hands the current endpoint and mHashMap to the adapter and reloads from the start, which
	 * replaces any parameters the search dialog had set.
	 */
	private void refresh() {
		mIssueAdapter.setAction(action, mHashMap	);
		mIssueAdapter.resetAdapterAndRefresh();
	}

	@Override
	public void onPause() {
		// Saves the flags so that onCreateOptionsMenu can restore the add item's visibility when
		// the menu is rebuilt.
		super.onPause();
		SharedPreferences.Editor editor = mSharedPreferences.edit();// 获取编辑器
		editor.putBoolean("isHaveAddButton", isHaveAddButton);
		editor.putBoolean("isHaveHomeButton", isHaveHomeButton);
		editor.commit();// 提交修改
	}

	@Override
	public void onDetach() {
		// Clears every saved key, so after the next attach the menu keeps its inflated visibility
		// until onPause writes the flags again.
		super.onDetach();
		SharedPreferences.Editor editor = mSharedPreferences.edit();// 获取编辑器
		editor.clear();
		editor.commit();// 提交修改
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> params = new HashMap<String, String>();
		// position indexes straight into the adapter's data list.
		params.put("keyId", mIssueAdapter.getDatas().get(position).getIssueStep().getId());
		params.put("orgId", CommonVariable.currentUser.getOrganization().getId());

		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
				new HttpSender(getActivity(), HttpFactory.getInstance()
						.getHttpClient(), getActivity().getString(
						R.string.action_issue_info), HttpUtils
						.constructParameter(params), null, false, true, new HttpCallback() {
					
					@Override
					public void onReceive(String result, int... tags) {
						// Server dates arrive as yyyy-MM-dd. A parse error shows a tip, and no
						// detail screen opens.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
						try {
							IssueCheck issueDetailBean = gson.fromJson(result, IssueCheck.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("issueCheck", issueDetailBean);
							IssueDetailActivity.view(getActivity(), bundle);
							
						} catch (Exception e) {
							e.printStackTrace();
							Utils.showTip("异常", false);
						}

					}
					
					@Override
					public void onFail(String result, int... tags) {
						// A failed request shows the failure text as a tip, and no screen opens.
						Utils.showTip(result, false);
					}
				}, 0));
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case R.id.issue_menu_draft:
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, new MyIssueDraftFragment());
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;

		case R.id.issue_menu_search:
			showSearchDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Reloads each time the fragment returns to the foreground, so changes made on the handle or
	 * detail screens appear. This also drops search filters, because refresh restores mHashMap.
	 */
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Menu item 0 and the first entry of item 1's submenu follow the saved add flag, but only
		// once onPause has stored it; before that the inflated defaults stand.
		inflater.inflate(R.menu.fragment_issue_list_todo, menu);
		mMenu = menu;
		if(mSharedPreferences != null && mSharedPreferences.contains("isHaveAddButton") && mMenu!=null){
			mMenu.getItem(0).setVisible(mSharedPreferences.getBoolean("isHaveAddButton", true));
			mMenu.getItem(1).getSubMenu().getItem(0).setVisible(mSharedPreferences.getBoolean("isHaveAddButton", true));
			}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * One class serves both the back icon and the search icon and dispatches on the view id.
	 */
	private class ViewMenuClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.moodlog_icon:
				getActivity().finish();
				break;
			case R.id.moodlog_searchId:
				showSearchDialog();
				break;
			}
		}
	}

	/**
	 * 显示search dialog
	 */
	@SuppressLint("InflateParams")
	public void showSearchDialog() {
		// Only filled fields become parameters, each under the searchIssueVoApi prefix. The query
		// keeps the current action but replaces mHashMap, and the dialog closes once the reload
		// has started.
		final View itemView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_dialog_issue_search, null);
		final InputView serviceNumInput = (InputView) itemView.findViewById(R.id.input_service_num);
		final InputView sourcePersonInput = (InputView) itemView.findViewById(R.id.input_sourcePerson);
		final InputView sourceMobileInput = (InputView) itemView.findViewById(R.id.input_sourceMobile);
		final InputView startTimeInput = (InputView) itemView.findViewById(R.id.input_startTime);
		final InputView endTimeInput = (InputView) itemView.findViewById(R.id.input_endTime);
		final Button okBtn = (Button) itemView.findViewById(R.id.ok);
		final Button cancelBtn = (Button) itemView.findViewById(R.id.cancel);
		
		startTimeInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showDatePickerDialog(getActivity(),
						DatePickerDialog.PickerType.TYPE_DATE_GREGORIAN, new Date(),
						new DatePickerDialog.DatePickerListener() {
							
							@Override
							public void onDatePickResult(String dateStr,
									String dateLunar, String timeStr, Date date) {
								startTimeInput.setContent(dateStr);
								
							}
						});
			}
		});
		endTimeInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showDatePickerDialog(getActivity(),
						DatePickerDialog.PickerType.TYPE_DATE_GREGORIAN, new Date(),
						new DatePickerDialog.DatePickerListener() {
							@Override
							public void onDatePickResult(String dateStr,
									String dateLunar, String timeStr, Date date) {
								// An end day earlier than the chosen start day is refused with a
								// tip and leaves the field unchanged. With no start date, any end
								// date is accepted. Example: after a start day is set, picking the
								// day before it shows the tip.
								if (!TextUtils.isEmpty(startTimeInput.getContent())) {
									Date startDate = DateUtils.getFormatDate(
											"yyyy-MM-dd",
											startTimeInput.getContent());
									Date endDate = DateUtils.getFormatDate(
											"yyyy-MM-dd", dateStr);
									if (endDate.before(startDate)) {
										Utils.showTip("发生日期不能在结束日期之后",
												false);
										return;
									}
								}
								endTimeInput.setContent(dateStr);
							}
						});
			}
		});
		
		final BaseDialog.Builder dialog = new BaseDialog.Builder(getActivity())
				.addCloseIcon().setDialogContentView(itemView).setTitle("查询");
		
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				if (!TextUtils.isEmpty(serviceNumInput.getContent())) {
					params.put("searchIssueVoApi.serialNumber", serviceNumInput.getContent());
				}
				if (!TextUtils.isEmpty(sourcePersonInput.getContent())) {
					params.put("searchIssueVoApi.sourcePerson", sourcePersonInput.getContent());
				}
				if (!TextUtils.isEmpty(sourceMobileInput.getContent())) {
					params.put("searchIssueVoApi.sourceMobile", sourceMobileInput.getContent());
				}
				if (!TextUtils.isEmpty(startTimeInput.getContent())) {
					params.put("searchIssueVoApi.createdateStart", startTimeInput.getContent());
				}
				if (!TextUtils.isEmpty(endTimeInput.getContent())) {
					params.put("searchIssueVoApi.createdateEnd", endTimeInput.getContent());
				}
				// These parameters stay on the adapter until refresh resets them to mHashMap, as
				// onResume does.
				mIssueAdapter.setAction(action, params);
				// Scrolls to the header and reloads with the new filters.
				mPullToRefreshListView.scrollHeaderAndRefresh();
				mPullToRefreshListView.onRefreshComplete();
				
				if (dialog != null) {
					dialog.dismiss();
				}
			}

		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}

		});

		dialog.show();
	}


	@Override
	public void onRefresh() {
		mPullToRefreshListView.scrollHeaderAndRefresh();
	}


	@Override
	public void onEvaluate(Issue bean) {
		
	}
	
	
	@Override
	public void onHandleClickListener(Issue issue) {
		if(issueType.equals(ISSUE_CLOSING_AUDIT)
				|| action.equals(getString(R.string.action_issue_ClosingAuditlist))){
			if(issue.getIssueStep()!=null){
				IssueCosingAuditHandleActivity.start(getActivity(), issue.getIssueStep().getId(),issue.getId());
			}
		}else{
			if(issue.stateCode ==110){
				showAcceptDialog(issue);
			}else{
				issueHandle(issue);
			}
		}
	}
	
	private void issueHandle(Issue issue) {
		Bundle bundle = new Bundle();
		if(getString(R.string.action_issue_searchReturnIssue).equals(action)){
			bundle.putString("issueType",ISSUE_CHARGE_BACK_AUDIT);
		}else{
			bundle.putString("issueType",ISSUE_TODO);
		}
		bundle.putSerializable("issue", issue);
		IssueHandleActivity.start(getActivity(), bundle);
	}

	/**
	 * Prefills the acceptor's name and mobile from the current user, and the phone field takes
	 * only digits. Both fields must be non-empty; the request then carries the issue step id, the
	 * issue id and the user's organization.
	 */
	public void showAcceptDialog(final Issue issue) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_layout_accept, null);
		final Button ok = (Button) view.findViewById(R.id.ok);
		final Button cancel = (Button) view.findViewById(R.id.cancel);
		final InputView accepter = (InputView) view.findViewById(R.id.edit_accepter);
		final InputView phone = (InputView) view.findViewById(R.id.edit_phone);
		phone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		final BaseDialog.Builder builder = new BaseDialog.Builder(getActivity()).addCloseIcon().setDialogContentView(view).setTitle(getActivity().getResources().getString(R.string.receive));
		accepter.getEditText().setText(CommonVariable.currentUser.getName());
		phone.getEditText().setText(CommonVariable.currentUser.getMobile());
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (accepter.getEditText().getText().toString().equals("")) {
					Utils.showTip(getActivity().getResources().getString(R.string.tip_input_receiver), false);
				} else if (phone.getEditText().getText().toString()
						.equals("")) {
					Utils.showTip(getActivity().getResources().getString(R.string.tip_input_mobile), false);
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userId", CommonVariable.currentUser.getId());
					// issue.getIssueStep() must be non-null here, or building the parameters
					// throws.
					params.put("keyId", issue.getIssueStep().getId());
					params.put("dealOrgId", CommonVariable.currentUser.getOrganization().getId());
					params.put("operation.issueId", issue.getId());
					params.put("operation.dealUserName", accepter.getEditText().getText()
							.toString());
					params.put("operation.mobile", phone.getEditText().getText().toString());
					
					HttpSender sender = (new HttpSender(getActivity(), HttpFactory
							.getInstance().getHttpClient(), getString(R.string.action_issue_concept),
							HttpUtils.constructParameter(params), null, false,
							true, new HttpCallback() {
								@Override
								public void onReceive(String result, int... tags) {
									try {
										boolean flag = false;
										// The reply must be JSON with a boolean flag; a missing
										// key or text that is not JSON lands in the JSONException
										// branch. On success the list reloads from the header.
										JSONObject json = new JSONObject(result);
										flag = json.getBoolean("flag");
										if (flag) {
											Utils.showTip(getActivity().getResources().getString(R.string.tip_receive_success), false);
											BaseDialog.Builder.removeDialog(true);
											mPullToRefreshListView.scrollHeaderAndRefresh();
											mPullToRefreshListView.onRefreshComplete();
										} else {
											Utils.showTip("失败", false);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Utils.showTip("异常", false);
									}
								}

								@Override
								public void onFail(String result, int... tags) {
									Utils.showTip(result, false);
								}

							}, 0));
					// Closes the input dialog before the request starts, so a failure tip appears
					// without it and the fields can't be resubmitted.
					builder.dismiss();
					HttpFactory.getDialogInstance(getActivity())
							.execRequestShowProgress(sender);
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}

		});
		builder.show();
	}
	
	public void setActionBarTitle(String title) {
		// Does nothing when the custom action bar was never built, which is the case when
		// isShowActionBar was false.
		if(actionBarTitle!=null){
			actionBarTitle.setText(title);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 together with RESULT_OK reloads the list from the start, using the
		// adapter's current action and parameters.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			mIssueAdapter.resetAdapterAndRefresh();
		}
	}
	
	@SuppressWarnings("unused")
	private void requestEvaluateData(String id,final Issue bean){
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("keyId",id);
		HttpSender sender =new HttpSender(getActivity(),HttpFactory.getInstance()
				.getHttpClient(),
				getActivity().getString(R.string.action_issue_evaluates_detail), 
				HttpUtils.constructParameter(requestParams), null, false, true, 
				new HttpCallback() {
						@Override
						public void onReceive(String result, int... tags) {
							try {
							Gson gson = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd").create();
							final IssueConfirmation issueConfirmation = gson.fromJson(result,
									IssueConfirmation.class);
							PetConfirmation confirmation = issueConfirmation.getIssueConfirmation();
							EvaluateActivity.start(getActivity(), bean,confirmation);
							
							
							} catch (Exception e) {
								if (e != null) {
									e.printStackTrace();
								}
							}

						}
						@Override
						public void onFail(String result, int... tags) {
							Utils.showTip(result, false);
						}
					}, 0);
		HttpFactory.getDialogInstance(getActivity())
				.execRequestShowProgress(sender);
	}

 }
