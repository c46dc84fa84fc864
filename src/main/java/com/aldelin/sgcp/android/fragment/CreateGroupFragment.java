/*
 * Drives one form for creating, viewing and editing a group, with the mode taken from the "action"
 * fragment argument. The calls must run in order: onAttach copies an existing group's members in
 * View mode, onCreateView finds the form views through initView, and onStart builds the action bar
 * and then applies the mode through setViewEnable. Members live in mContacters, which is shared by
 * the grid adapter, the contact picker launch, the picker result handler and the submit path.
 * Submitting validates the form, joins the member ids and posts either an add or an edit request;
 * a successful request pops this fragment off the back stack.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.SelectContacterActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.bean.platformmsg.Contacter;
import com.aldelin.sgcp.bean.platformmsg.MyGroup;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateGroupFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Request code that ties the picker started by onClick to the result handled in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_SELECT_CONTACTER = 153;
	private View mContentView;
	private EditText mEditName;
	private EditText mEditDescription;
	private EditText mEditMember;
	private View mAddMemberView;
	private GridView mContacterGrid;
	private Context mContext;
	/**
	 * Current members shown in the grid. The adapter, the submit path and the picker launch all
	 * read this list, and onActivityResult may replace it outright with the picker's list.
	 */
	private List<ContactMobileManage> mContacters = new ArrayList<ContactMobileManage>();
	private ImageView moodlogSubmitImage, moodlogCancleImage, moodlogIconImage;
	private Spinner spinner;
	private TextView name = null;
	private ImageView delete = null;
	private TextView mMemberTitle;
	private TextView textView;
	/**
	 * True while the grid is in delete mode, where each cell shows its delete icon. A long press
	 * turns it on; a plain tap or a new picker result turns it off.
	 */
	private boolean showDelBtn = false;
	/**
	 * Reused buffer for the comma-joined member ids sent on submit. createNewGroup empties it
	 * first, so repeated submits don't pile up ids.
	 */
	private StringBuffer editMemberId = new StringBuffer();
	/**
	 * Pixel height for the required-field marker icon. It stays -1 until onCreateView reads the
	 * dimension, which must happen before initView uses it.
	 */
	private int requireIconHeight = -1;
	private TextView mGroupName, mGroupDescription;
	private MyGroup mMyGroup;
	/**
	 * Screen mode: Add or View is set on entry, and the edit icon switches View to Edit.
	 */
	private Action mAction;
	private List<String> mIdListForCheck = null;
	private StringBuilder mIdSb = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		this.actionBarActivity = (AppCompatActivity) activity;
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments mAction stays null, so setViewEnable applies neither mode's setup.
			mAction = (Action) bundle.get("action");
			if (mAction == Action.View) {
				// View mode requires a "mygroup" argument. Only the id and name of each group
				// contacter are copied into a ContactMobileManage, so the grid and the picker work
				// with a single member type.
				mMyGroup = (MyGroup) bundle.get("mygroup");
				List<Contacter> contacterList = mMyGroup.getSingleContacters();
				for (Contacter contacter : contacterList) {
					ContactMobileManage man = new ContactMobileManage();
					man.setId(contacter.getId());
					man.setName(contacter.getName());
					mContacters.add(man);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_create_group, null);
		requireIconHeight = this.getResources().getDimensionPixelSize(
				R.dimen.requiredicon_height);
		// initView depends on requireIconHeight, which is read just above.
		initView();
		return mContentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The action bar is built here rather than in onCreateView, and building it also finishes
		// the view setup. onCreateView must therefore already have run initView.
		initActionBar();
	}

	// 初始化Actionbar
	private void initActionBar() {
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		// 设置页面的触发事件
		textView = (TextView) actionBarView.findViewById(R.id.moodlog_title);
		textView.setVisibility(View.VISIBLE);
		moodlogCancleImage = (ImageView) actionBarView
				.findViewById(R.id.moodlog_addId);
		// The moodlog_addId image serves as the submit button (ViewClickListener routes it to
		// createNewGroup). The moodlog_searchId image below serves as the edit button.
		moodlogCancleImage.setImageResource(R.drawable.sumbit);

		moodlogSubmitImage = (ImageView) actionBarView
				.findViewById(R.id.moodlog_searchId);
		moodlogSubmitImage.setImageResource(R.drawable.issue_edit);

		spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);

		moodlogIconImage = (ImageView) actionBarView
				.findViewById(R.id.moodlog_icon);
		moodlogIconImage.setImageResource(R.drawable.icon_back);
		moodlogIconImage.setOnClickListener(new ViewClickListener());
		moodlogCancleImage.setOnClickListener(new ViewClickListener());
		moodlogSubmitImage.setOnClickListener(new ViewClickListener());
		// The adapter and mode setup come after the action-bar lookups because setViewEnable
		// writes the title into textView.
		mContacterGrid.setAdapter(mContacterAdapter);
		setViewEnable();
	}

	/**
	 * Add mode enables the inputs, wires long-press deletion and the add-member picker, and shows
	 * only the submit icon. View mode fills the fields from mMyGroup, locks them and shows the
	 * edit icon. In View mode the grid and the add-member row get no listeners until edit is
	 * pressed.
	 */
	private void setViewEnable() {
		if (mAction == Action.Add) {
			mEditName.setEnabled(true);
			mEditDescription.setEnabled(true);
			mEditName.setEnabled(true);
			mAddMemberView.setEnabled(true);
			textView.setText(R.string.my_group_create);
			mMemberTitle.setText(R.string.my_group_add_member);
			mContacterGrid.setOnItemClickListener(this);
			mContacterGrid.setOnItemLongClickListener(this);
			mAddMemberView.setOnClickListener(onClick);
			moodlogSubmitImage.setVisibility(View.GONE);
			moodlogCancleImage.setVisibility(View.VISIBLE);
		} else if (mAction == Action.View) {
			mEditName.setEnabled(false);
			mEditDescription.setEnabled(false);
			mEditName.setEnabled(false);
			mAddMemberView.setEnabled(false);
			textView.setText(R.string.my_group_view_title);
			mMemberTitle.setText(R.string.my_group_view_member);
			mEditName.setText(mMyGroup.getMyGroup_name());
			mEditDescription.setText(mMyGroup.getMyGroup_remark());
			mEditMember.setHint("");
			moodlogSubmitImage.setVisibility(View.VISIBLE);
			moodlogSubmitImage.setVisibility(View.VISIBLE);
		}
	}

	// 初始化View
	private void initView() {
		mGroupName = (TextView) mContentView
				.findViewById(R.id.my_group_create_name_textview);
		mGroupDescription = (TextView) mContentView
				.findViewById(R.id.my_group_create_description_textview);
		mGroupName.setCompoundDrawablesWithIntrinsicBounds(
				Utils.getRequiredIcon(requireIconHeight), null, null, null);
		mMemberTitle = (TextView) mContentView
				.findViewById(R.id.my_group_create_add_member_textview);
		mMemberTitle.setCompoundDrawablesWithIntrinsicBounds(
				Utils.getRequiredIcon(requireIconHeight), null, null, null);
		mContacterGrid = (GridView) mContentView
				.findViewById(R.id.my_group_create_gridview);
		mAddMemberView = mContentView
				.findViewById(R.id.my_group_create_add_member);
		mEditName = (EditText) mContentView
				.findViewById(R.id.my_group_create_name_edittext);
		mEditDescription = (EditText) mContentView
				.findViewById(R.id.my_group_create_description_edittext);
		mEditMember = (EditText) mContentView
				.findViewById(R.id.my_group_create_add_member_edittext);
	}

	// 新建组
	public void increaceNewGroupRequest(Map<String, String> params) {
		// Posts the form fields to the add-group action. On success the fragment is popped off the
		// back stack; on failure the returned result text is shown as a tip.
		HttpSender httpSender = new HttpSender(getActivity(), HttpFactory
				.getInstance().getHttpClient(),
				getString(R.string.action_add_mygroup),
				HttpUtils.constructParameter(params), null, false, true,
				new HttpCallback() {

					@Override
					public void onReceive(String result, int... tags) {
						getActivity().getSupportFragmentManager()
								.popBackStack();
					}

					@Override
					public void onFail(String result, int... tags) {
						Utils.showTip(result, false);
					}
				}, new int[] { -1 });
		HttpFactory.getInstance().execRequest(httpSender);
	}

	// 更新群组
	public void updateGroupRequest(Map<String, String> params) {
		// Same flow as the add request but against the edit-group action. The caller has already
		// put myGroup.id into params.
		HttpSender httpSender = new HttpSender(getActivity(), HttpFactory
				.getInstance().getHttpClient(),
				getString(R.string.action_edit_group),
				HttpUtils.constructParameter(params), null, false, true,
				new HttpCallback() {

					@Override
					public void onReceive(String result, int... tags) {
						getActivity().getSupportFragmentManager()
								.popBackStack();
					}

					@Override
					public void onFail(String result, int... tags) {
						Utils.showTip(result, false);
					}
				}, new int[] { -1 });
		HttpFactory.getInstance().execRequest(httpSender);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only confirmed picker results are handled; a cancelled picker leaves the current members
		// unchanged.
		if (requestCode == REQUEST_CODE_SELECT_CONTACTER
				&& resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<ContactMobileManage> dataList = (List<ContactMobileManage>) data
					.getSerializableExtra("checkedList");
			mIdSb = new StringBuilder();
			mIdSb.setLength(0);
			mIdListForCheck = new ArrayList<String>();
			if (dataList != null) {
				// The returned list replaces the members rather than merging with them; the picker
				// was given the current members as hasSelectedContacts. Each id is also added to
				// mIdListForCheck and mIdSb, so ids 3 and 7 give mIdSb "3,7,".
				mContacters = dataList;
				for (ContactMobileManage contacter : dataList) {
					mIdListForCheck.add(contacter.getId());
					mIdSb.append(contacter.getId() + ",");
				}
			} else {
				// A result that carries no list clears all members.
				mContacters.clear();
				mIdListForCheck.clear();
				mIdSb = new StringBuilder();
			}
			// The grid redraws with delete mode off. The member hint then switches between
			// continue-to-add and click-to-add, depending on whether any members remain.
			showDelBtn = false;
			mContacterAdapter.notifyDataSetChanged();
			if (mContacters.size() > 0) {
				mEditMember.setHint(R.string.continue_to_add);
			} else {
				mEditMember.setHint(R.string.click_to_add);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (!showDelBtn) {
			showDelBtn = true;
			mContacterAdapter.notifyDataSetChanged();
		}
		// Returning true consumes the long press, so the item click that would leave delete mode
		// doesn't fire for the same touch.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (showDelBtn) {
			showDelBtn = false;
			mContacterAdapter.notifyDataSetChanged();
		}
	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the contact picker with the current members preselected. The ArrayList cast
			// requires mContacters to hold an ArrayList. The picker is started with no history
			// entry of its own.
			Intent i = new Intent(mContext, SelectContacterActivity.class);
			i.putExtra("isFromGroup", true);
			i.putExtra("hasSelectedContacts",
					(ArrayList<ContactMobileManage>) mContacters);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(i, REQUEST_CODE_SELECT_CONTACTER);
		}
	};

	private BaseAdapter mContacterAdapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fragment_my_group_create_item_layout, null);
				name = (TextView) convertView
						.findViewById(R.id.my_group_create_item_name);
				// The tag keeps only the name view; the delete icon is looked up again on every
				// bind, whether the cell is recycled or new.
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}
			delete = (ImageView) convertView
					.findViewById(R.id.my_group_create_item_delete);
			if (showDelBtn) {
				delete.setVisibility(View.VISIBLE);

				// The listener captures this bind's position. A tap removes that member from
				// mContacters and redraws the grid, so each later member shifts down one place.
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mIdListForCheck != null) {
							mIdListForCheck.remove(getItem(position));
						}
						mContacters.remove(position);
						notifyDataSetChanged();
					}
				});

			} else {
				delete.setVisibility(View.INVISIBLE);
			}
			ContactMobileManage contacter = (ContactMobileManage) getItem(position);
			name.setText(contacter.getName());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mContacters.get(position);
		}

		@Override
		public int getCount() {
			return mContacters.size();
		}
	};

	private void createNewGroup() {
		Map<String, String> params = new HashMap<String, String>();
		String name = mEditName.getText().toString();
		String desc = mEditDescription.getText().toString();

		// Checks run in order and stop at the first failure. The name must pass
		// Utils.validateString, and the trimmed name needs at least two characters: " a " trims to
		// "a", length 1, and is rejected. At least one member must also be chosen.
		if (!Utils.validateString(name)) {
			Utils.showTip(getString(R.string.select_group_name), false);
		} else if (name.trim().length() < 2) {
			Utils.showTip(getString(R.string.group_name_length), false);
		} else if (mContacters.isEmpty()) {
			Utils.showTip(getString(R.string.select_group_contacter), false);
		} else {
			params.put("myGroup.name", name);
			params.put("myGroup.remark", desc);
			if (!(editMemberId.length() == 0)) {
				editMemberId.setLength(0);
			}
			// With members 3 and 7 the buffer reads "3,7,", and the substring drops the last comma
			// to give "3,7". The non-empty member check above guarantees at least one comma, so
			// the end index is never negative.
			for (int i = 0; i < mContacters.size(); i++) {
				editMemberId.append(mContacters.get(i).getId() + ",");
			}
			String selectedId = editMemberId.substring(0,
					editMemberId.length() - 1);
			if (!(selectedId == null || selectedId.equals(""))) {
				params.put("contacterIdss", selectedId);
				// Add sends a create request, and Edit adds the group id and sends an update. In
				// View mode nothing is sent.
				if (mAction == Action.Add) {
					increaceNewGroupRequest(params);
				}
				if (mAction == Action.Edit) {
					params.put("myGroup.id", mMyGroup.getMyGroup_id()
							.toString());
					updateGroupRequest(params);
				}
			} else {
				Utils.showTip(getString(R.string.select_group_contacter), false);
			}
		}
	}

	private class ViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.moodlog_addId:
				// 创建组
				createNewGroup();
				break;
			case R.id.moodlog_searchId:
				// Edit reuses the Add-mode wiring so members can be added and deleted, and the
				// edit icon stays visible. Because mAction is now Edit, a later submit goes to
				// updateGroupRequest.
				mAction = Action.Edit;
				textView.setText(R.string.my_group_update_title);
				mMemberTitle.setText(R.string.my_group_add_member);
				mEditName.setEnabled(true);
				mEditDescription.setEnabled(true);
				mEditName.setEnabled(true);
				mAddMemberView.setEnabled(true);
				mContacterGrid.setOnItemClickListener(CreateGroupFragment.this);
				mContacterGrid
						.setOnItemLongClickListener(CreateGroupFragment.this);
				mAddMemberView.setOnClickListener(onClick);
				break;
			case R.id.moodlog_icon:
			// The back icon and the title both pop this fragment without sending anything.
			case R.id.moodlog_title:
				getFragmentManager().popBackStack();
				break;
			default:
				break;
			}
		}
	}
}
