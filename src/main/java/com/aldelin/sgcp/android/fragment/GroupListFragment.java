/*
 * Shows the user's groups, reloaded from the server on every onResume, and lets the user create a
 * group, open one or delete one with a long press. Opening a group first fetches its members, then
 * shows CreateGroupFragment in View mode; creating shows the same fragment in Add mode. When the
 * arguments carry Action.Select under "selectGroup", each row shows a checkbox. Groups passed in
 * "hasSelectedGroupContacts" start checked, matched by id. checkedContactList and stateMap track
 * the choice, and the submit menu item returns it to the calling activity as "checkedGroupList".
 * onCreateView must run before onStart, because onStart attaches the click listeners to
 * mGroupList.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.bean.platformmsg.MyGroup;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群组列表
 */
public class GroupListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Created in onCreateView and used from onStart onwards.
	 */
	private ListView mGroupList;
	private Spinner spinner;
	private Context mContext;
	private ImageView moodlogCancleImage;// 取消
	private ImageView moodlogSubmitImage;// 提交
	private ImageView moodlogIconImage;
	/**
	 * Only created in select mode, so it stays null otherwise; holds the group objects returned on
	 * submit.
	 */
	private ArrayList<ContactMobileManage> checkedContactList = null;
	// 获取出经由选择联系人界面传递过来的值
	private ArrayList<ContactMobileManage> hasSelectedGroupContactList;
	/**
	 * Keys are adapter positions of checked rows and the value is always true, so holding a key
	 * means the row is checked.
	 */
	private HashMap<Integer, Boolean> stateMap;
	/**
	 * Replaced as a whole on each successful load; the adapter reads this field directly, so the
	 * new list shows after notifyDataSetChanged.
	 */
	private List<ContactMobileManage> mGroups = new ArrayList<ContactMobileManage>();
	/**
	 * Stays null unless the arguments carry "selectGroup".
	 */
	private Action mAction;

	// 创建群组
	private View.OnClickListener onClick = new View.OnClickListener() {

		// The new fragment goes on the back stack, so Back returns to this list.
		@Override
		public void onClick(View v) {
			FragmentTransaction ft = ((FragmentActivity) mContext)
					.getSupportFragmentManager().beginTransaction();
			CreateGroupFragment mCreateGroupFragment = new CreateGroupFragment();
			ft.replace(R.id.fragment_container, mCreateGroupFragment);
			// 传入操作类型:创建组
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("action", Action.Add);
			mCreateGroupFragment.setArguments(mBundle);
			ft.addToBackStack(null);
			ft.commit();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// 获取从选择联系人界面传递过来的值(没有传递值时bundle为null)
		if (bundle != null) {
			mAction = (Action) bundle.getSerializable("selectGroup");
		}
		// mAction can only be Select if it was read from the bundle, so bundle is non-null inside
		// this branch.
		if (mAction == Action.Select) {
			checkedContactList = new ArrayList<ContactMobileManage>();
			hasSelectedGroupContactList = (ArrayList<ContactMobileManage>) bundle
					.getSerializable("hasSelectedGroupContacts");
			stateMap = new HashMap<Integer, Boolean>();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		actionBarActivity = (AppCompatActivity) activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set here rather than in onCreateView; this relies on the view already existing.
		mGroupList.setOnItemClickListener(this);
		mGroupList.setOnItemLongClickListener(this);
		initActionBar();
		// Needed so that onCreateOptionsMenu is called and the select-mode menu appears.
		setHasOptionsMenu(true);
	}

	private void initActionBar() {
		// Reuses a shared action bar layout. Cancel, submit and the spinner are hidden, and the
		// icon finishes the host activity.
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		TextView textView = (TextView) actionBarView
				.findViewById(R.id.moodlog_title);
		textView.setText(R.string.my_group_title);
		textView.setVisibility(View.VISIBLE);
		moodlogCancleImage = (ImageView) actionBarView
				.findViewById(R.id.moodlog_addId);
		moodlogCancleImage.setImageResource(com.aldelin.sgcp.R.drawable.cancel);
		moodlogCancleImage.setVisibility(View.GONE);
		moodlogSubmitImage = (ImageView) actionBarView
				.findViewById(R.id.moodlog_searchId);
		moodlogSubmitImage
				.setImageResource(com.aldelin.sgcp.R.drawable.sumbit);
		moodlogSubmitImage.setVisibility(View.GONE);
		spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		moodlogIconImage = (ImageView) actionBarView
				.findViewById(R.id.moodlog_icon);
		moodlogIconImage
				.setImageResource(com.aldelin.sgcp.R.drawable.org_normal);
		moodlogIconImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loads the group list. No parameters are sent, and the callback is tagged -1.
		HttpSender httpSender = new HttpSender(getActivity(), HttpFactory
				.getInstance().getHttpClient(),
				getString(R.string.action_find_mygroups), null, null, false,
				false, new HttpCallback() {

					@Override
					public void onReceive(String result, int... tags) {

						try {
							// The reply must be a JSON array of groups. On malformed JSON, mGroups
							// keeps its old contents and a tip is shown.
							mGroups = new Gson().fromJson(result,
									new TypeToken<List<ContactMobileManage>>() {
									}.getType());// 解析群组列表
							mMyGroupAdapter.notifyDataSetChanged();// 刷新数据
						} catch (JsonSyntaxException e) {
							Debug.Log(e);
							Utils.showTip(
									R.string.error_response_data_invalid, false);
						}

					}

					@Override
					public void onFail(String result, int... tags) {
						Utils.showTip(R.string.error_msg_invalid, false);
					}
				}, new int[] { -1 });
		HttpFactory.getInstance().execRequest(httpSender);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mContentView = inflater.inflate(
				R.layout.fragment_grouplist_layout, null);
		mGroupList = ((ListView) mContentView.findViewById(R.id.my_group_list));
		com.aldelin.sgcp.util.Utils.setBothSidePadding(mContentView);
		// The adapter is set once; reloads only swap mGroups and notify it.
		mGroupList.setAdapter(mMyGroupAdapter);
		mContentView.findViewById(R.id.my_group_create).setOnClickListener(
				onClick);
		return mContentView;
	}

	/**
	 * getCount and getItem read mGroups at call time, with positions used as ids.
	 */
	private BaseAdapter mMyGroupAdapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fragment_my_group_list_item_layout, null);
			}
			ImageView img = (ImageView) convertView
					.findViewById(R.id.img_arrow);
			TextView txt_group_name = (TextView) convertView
					.findViewById(R.id.my_group_item_name);
			ContactMobileManage mContactItem = (ContactMobileManage) getItem(position);
			txt_group_name.setText(mContactItem.getName());

			// Only select mode touches the checkbox and arrow; other modes leave them as the
			// layout inflates them.
			if (mAction == Action.Select) {
				CheckBox mCheckBox = (CheckBox) convertView
						.findViewById(R.id.group_check);
				mCheckBox.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
				// Seeding happens when a row is drawn. A preselected group is added to
				// checkedContactList, as the passed-in object rather than the row's, the first
				// time its row is shown, and the stateMap guard stops it being added twice.
				if (hasSelectedGroupContactList != null
						&& hasSelectedGroupContactList.size() > 0) {
					for (ContactMobileManage cm : hasSelectedGroupContactList) {
						if (TextUtils.equals(cm.getId(), mGroups.get(position).getId())) {
							if (!stateMap.containsKey(position)) {
								stateMap.put(position, true);
								checkedContactList.add(cm);
							}
						}
					}
				}
				// The listener is replaced before setChecked below. The recycled box then reports
				// to this row's position, not to the row it showed before.
				mCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									// The guard keeps a row from being added twice when setChecked
									// re-reports a state that is already recorded.
									if (!stateMap.containsKey(position)) {
										checkedContactList.add(mGroups
												.get(position));
										stateMap.put(position, true);
									}
								} else {
									if (stateMap.containsKey(position)) {
										// Matched by id: a group passed in as selected, or one from
										// an earlier load, is a different object.
										for (int i = 0; i < checkedContactList.size(); i++) {
											if (TextUtils.equals(checkedContactList.get(i).getId(),
													mGroups.get(position).getId())) {
												checkedContactList.remove(i);
												break;
											}
										}
										stateMap.remove(position);
									}
								}

							}
						});
				// For example, if position 2 is in stateMap the box is checked, and the listener
				// sees no change since the key already exists.
				mCheckBox.setChecked(stateMap.containsKey(position) ? true
						: false);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mGroups.get(position);
		}

		@Override
		public int getCount() {
			return mGroups.size();
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the activity. Submit, which exists only in select mode, returns the checked
		// groups with RESULT_OK.
		if (item.getItemId() == R.id.home
				|| item.getItemId() == android.R.id.home) {
			((Activity) mContext).finish();
		} else if (item.getItemId() == com.aldelin.sgcp.R.id.contacts_menu_sumbie) {
			// 点击完成,将选中的值返回
			Intent intent = new Intent();
			intent.putExtra("checkedGroupList", checkedContactList);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
		// Returns false on every path, including the ones it handles.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Fetches the members of the tapped group, passing its id in the query string. On success
		// it opens CreateGroupFragment with the parsed MyGroup in View mode.
		HttpSender httpSender = new HttpSender(getActivity(), HttpFactory
				.getInstance().getHttpClient(),
				getString(R.string.action_get_group_members)
						+ "?groupId=" + mGroups.get(position).getId(), null,
				null, false, false,
				new HttpCallback() {
					@Override
					public void onReceive(String result, int... tags) {
						try {
							MyGroup data = new Gson().fromJson(result,
									new TypeToken<MyGroup>() {
									}.getType());

							Bundle bundle = new Bundle();
							bundle.putSerializable("mygroup", data);
							// 传入操作类型:查看组
							bundle.putSerializable("action", Action.View);

							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();
							CreateGroupFragment mCreateGroupFragment = new CreateGroupFragment();
							mCreateGroupFragment.setArguments(bundle);
							ft.replace(R.id.fragment_container,
									mCreateGroupFragment);
							ft.addToBackStack(null);
							ft.commit();
						} catch (JsonSyntaxException e) {
							Utils.showTip(R.string.error_msg_invalid, false);
						}
					}

					@Override
					public void onFail(String result, int... tags) {
						Utils.showTip(R.string.error_response_data_invalid,
								false);
					}
				}, new int[] { 0 });
		// Unlike the list load, this request goes through the dialog instance, which shows
		// progress while it runs.
		HttpFactory.getDialogInstance(mContext).execRequestShowProgress(
				httpSender);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// 先将Options清空
		menu.clear();
		// 判断是否为选择模式,为true时,加载menu_select_contacts这个xml菜单文件
		if (mAction == Action.Select) {
			inflater.inflate(R.menu.menu_select_contacts, menu);
			// Hides the item at index 1 of menu_select_contacts; this depends on the order of
			// items in that file.
			menu.getItem(1).setVisible(false);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Asks for confirmation, then posts the group id as "myGroup.id" to the delete action.
		new BaseDialog.Builder(getActivity())
				.setTitle(getString(R.string.tip))
				.setMessage(getString(R.string.makesure_delete_group))
				.addPositiveButton(
						new BaseDialog.Builder.OnDialogButtonClickListener() {

							@Override
							public boolean onDialogButtonClick(View view) {
								HashMap<String, String> params = new HashMap<String, String>();
								String groupId = mGroups.get(position).getId();
								params.put("myGroup.id", groupId);
								HttpSender sender = new HttpSender(
										getActivity(),
										HttpFactory.getInstance()
												.getHttpClient(),
										getString(R.string.action_delete_group),
										HttpUtils.constructParameter(params),
										null, false, true,
										new HttpCallback() {

											@Override
											public void onReceive(
													String result, int... tags) {
												// Removes the row at the position captured when the
												// long press happened.
												mGroups.remove(position);
												mMyGroupAdapter
														.notifyDataSetChanged();
												Utils.showTip(
														getString(R.string.delete_success),
														false);

											}

											@Override
											public void onFail(
													String result, int... tags) {
												// On failure the server's reply text is shown as is.
												Utils.showTip(result, false);

											}
										}, new int[] { 0 });

								HttpFactory.getDialogInstance(getActivity())
										.execRequestShowProgress(sender);
								return false;
							}
						}).addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {

					@Override
					public boolean onDialogButtonClick(View view) {
						return false;
					}
				}).show();
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

}
