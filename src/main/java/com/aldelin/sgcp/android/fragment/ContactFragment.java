/*
 * Shows the organization's contacts in a list grouped by first letter, loaded one grid level at a
 * time (previous, current or next) from the server. The list can be filtered from a search box,
 * and a touch letter bar jumps to a letter's section. Each row shows an avatar, loaded from local
 * files or downloaded, plus call and SMS shortcuts. Opened with Action.Select, the list becomes a
 * picker: checkboxes replace the shortcuts, each level tab keeps its own checked list, and
 * addMoodLog returns the merged choice to the host activity. requestContactInfo fills
 * oldContactList, and updateListView copies the result into mContactList, which the adapter reads
 * directly; selectCount tells the adapter and the click handlers which tab is active.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.MyGroupActivity;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.imagescan.NativeImageLoader;
import com.aldelin.sgcp.widget.CharacterParser;
import com.aldelin.sgcp.widget.ClearEditText;
import com.aldelin.sgcp.widget.LetterBar;
import com.aldelin.sgcp.widget.PinyinComparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is also the LetterBar's listener: onLetterTouch and onActionUp show and hide the
 * floating letter and move the list.
 */
@SuppressLint("UseSparseArrays")
public class ContactFragment extends BaseFragment implements  LetterBar.OnLetterTouchListener{
	/**
	 * Avatar file names are appended directly to this prefix; profileImageFile then checks that
	 * the result stays inside its directory.
	 */
	private static final String PROFILE_PATH=CommonConstant.IMAGE_PATH;
	private ListView mContansList;
	private ContactsAdapater mContactsAdapater;
	private List<ContactMobileManage> mContactList;
	private Action mAction = null;
	private List<ContactMobileManage> oldContactList; /* 排序前的数据 */
	/**
	 * Checked contacts for each tab: superior for selectCount 0, current for 1 and lower level for
	 * 2. The click and preselect paths add a contact only if its id is not already in that list.
	 */
	private List<ContactMobileManage> superiorCheckContactList = new ArrayList<ContactMobileManage>();
	private List<ContactMobileManage> currentCheckContactList = new ArrayList<ContactMobileManage>();
	private List<ContactMobileManage> lowerlevelCheckContactList=new ArrayList<ContactMobileManage>();
	/**
	 * Per-tab maps keyed by row position; an entry is set when a box is checked and removed when
	 * it is unchecked.
	 */
	private Map<Integer,Boolean> superiorStateMap = new HashMap<Integer, Boolean>();
	private Map<Integer,Boolean> currentStateMap = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> lowerLevelStateMap = new HashMap<Integer, Boolean>();
	/**
	 * Contacts chosen before this screen opened, from the "hasSelectedContacts" argument; null
	 * when none were passed.
	 */
	private List<ContactMobileManage> hasSelectedContactList;
	private List<ContactMobileManage> hasSelectedGroupContactList; //从我的分组带传过来的已选(继续选择还是显示)
	/**
	 * When true, the "select group" link is hidden, so the group picker cannot be reopened from
	 * here.
	 */
	private boolean isFromGroup = false;
	private View mContantView;
	private TextView titleTextView;
	private ImageView moodlogCancleImage;
	private ImageView moodlogSubmitImage;
	private Spinner spinner;
	private ImageView moodlogIconImage;
	private Button curComunictionBut = null;
	private Button nextComunicationBut = null;
	private Button preCommunicationBut = null;
	private int selectCount = 1; //点击选择按钮标记，默认为1为本级用户
	private boolean isSelectGroup = false;
	private TextView mSelectGroup;
	private EditText mSearchEdit;
	/**
	 * Preselected contacts that getView has already applied to a tab list. getCheckedContact skips
	 * them, so a contact the user has since unchecked is not silently added back.
	 */
	private List<ContactMobileManage> checkedContactList = new ArrayList<ContactMobileManage>();
	/**
	 * Without arguments, mAction stays null and every Select-mode path is off, which gives plain
	 * browse mode.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mAction = (Action) bundle.getSerializable("action");
			hasSelectedContactList = (List<ContactMobileManage>) bundle.getSerializable("hasSelectedContacts");
			hasSelectedGroupContactList = (ArrayList<ContactMobileManage>) bundle.getSerializable("hasSelectedGroupContacts");
			isFromGroup = bundle.getBoolean("isFromGroup");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The adapter is built while mContactList is still null, so its letter index starts empty
		// and stays empty until the first updateListView call.
		mContactsAdapater = new ContactsAdapater(getActivity());
		mContantView =inflater.inflate(R.layout.fragment_contact, null);
		// Gives the adapter a non-null list until initData swaps in the shared cache.
		mContactList = new ArrayList<ContactMobileManage>();
		initView();
		initData();
		return mContantView;
	}

	/**
	 * Opens MyGroupActivity in select mode and passes any group contacts already chosen. Request
	 * code 0x65 is 101, the value onActivityResult checks.
	 */
	private void gotoMyGroupView() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectGroup", Action.Select);

		if (hasSelectedGroupContactList != null) {
			bundle.putSerializable("hasSelectedGroupContacts", (Serializable)hasSelectedGroupContactList);
		}

		intent.putExtras(bundle);
		intent.setClass(getActivity(), MyGroupActivity.class);
		startActivityForResult(intent, 0x65);
	}
	/**
	 * Runs from onResume, so the action bar views are looked up again on every resume.
	 * moodlogCancleImage shows the submit icon and, through its id moodlog_addId, triggers
	 * addMoodLog; the back icon and the title both finish the activity.
	 */
	private void initActionBarView() {
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		titleTextView = (TextView) actionBarView
				.findViewById(R.id.moodlog_title);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.contact);
		titleTextView.setOnClickListener(new ViewOnClickListener());

		moodlogCancleImage = (ImageView) actionBarView
				.findViewById(R.id.moodlog_addId);
		moodlogCancleImage.setImageResource(R.drawable.sumbit);
		moodlogCancleImage.setOnClickListener(new ViewOnClickListener());
		moodlogCancleImage.setVisibility(View.GONE);
		moodlogSubmitImage = (ImageView) actionBarView
				.findViewById(R.id.moodlog_searchId);
		moodlogSubmitImage
				.setImageResource(R.drawable.issue_edit);
		moodlogSubmitImage.setOnClickListener(new ViewOnClickListener());
		moodlogSubmitImage.setVisibility(View.GONE);
		spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		moodlogIconImage = (ImageView) actionBarView
				.findViewById(R.id.moodlog_icon);
		moodlogIconImage.setImageResource(R.drawable.icon_back);
		moodlogIconImage.setOnClickListener(new ViewOnClickListener());
	}

	private void initView() {
		preCommunicationBut = (Button)mContantView.findViewById(R.id.pre_commId);
		nextComunicationBut = (Button)mContantView.findViewById(R.id.next_commId);
		curComunictionBut = (Button)mContantView.findViewById(R.id.cur_commId);

		preCommunicationBut.setOnClickListener(new ViewOnClickListener());
		nextComunicationBut.setOnClickListener(new ViewOnClickListener());
		curComunictionBut.setOnClickListener(new ViewOnClickListener());

		mContansList = (ListView) mContantView.findViewById(R.id.contacts_list);
		mContansList.setAdapter(mContactsAdapater);
		mLetterBar = (LetterBar) mContantView.findViewById(R.id.letter_list);
		mLetterBar.setShowString(this.getResources().getStringArray(R.array.letters));
		mLetterBar.setOnLetterTouchListener(this);
		mLetterView = (TextView) mContantView.findViewById(R.id.letter_text);

		mClearEditText = (ClearEditText) mContantView.findViewById(R.id.filter_edit);
		characterParser = CharacterParser.getInstance();
		mClearEditText.addTextChangedListener(textChangeListener);
		// Select mode shows the selection bar and hides its search field. The group link opens the
		// group picker unless this screen was itself reached from a group.
		if (mAction == Action.Select) {
			isSelectGroup = true;
			LinearLayout layout = (LinearLayout) mContantView.findViewById(R.id.layout_select);
			layout.setVisibility(View.VISIBLE);
			mSearchEdit = (EditText) mContantView.findViewById(R.id.edit_search);
			mSearchEdit.setVisibility(View.GONE);
			mSelectGroup = (TextView) mContantView.findViewById(R.id.tv_select);
			if (isFromGroup) {
				mSelectGroup.setVisibility(View.GONE);
			} else {
				mSelectGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoMyGroupView();
					}
				});
			}
			Utils.setBothSidePadding(layout);
		}
	}

	private void initData() {

		//初始化数据
		mContactList = CommonVariable.CONTACTLIST;
		// Both fields point at the shared CommonVariable.CONTACTLIST list, not at copies. The
		// cached contacts are shown until the current-level request replaces them.
		oldContactList = CommonVariable.CONTACTLIST;

		//根据组织层级禁用不可用的联系人查询按钮
		if(CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId()==0) {
			nextComunicationBut.setEnabled(false);
			nextComunicationBut.setClickable(false);
			setButtonRes(nextComunicationBut, "unUse");
		}
		if(CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId()==60) {
			preCommunicationBut.setEnabled(false);
			preCommunicationBut.setClickable(false);
			setButtonRes(preCommunicationBut, "unUse");
		}

		//本地设置联系人查询栏初始状态
		setButtonRes(curComunictionBut,"selected");

		//请求本级联系人信息
		String orgID = CommonVariable.currentUser.getOrganization().getId();
		// The first request is always for the current level, matching the default selectCount of
		// 1.
		requestContactInfo("currentGrid", orgID);
	}

	@Override
	public void onResume() {
		super.onResume();
		initActionBarView();
		if(mAction == Action.Select) {
			moodlogCancleImage.setVisibility(View.VISIBLE);
			titleTextView.setText(R.string.checked_contacts);
		}
		// The drawer listener is installed only outside select mode, and the cast requires the
		// host to be a GridActivity. When the drawer closes, the next-level list is reloaded if
		// that tab is active, using the org from CURRENTORGLIST rather than the user's own org
		// that the tab button sends.
		if(!isSelectGroup){
			((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(getActivity(), ((GridActivity) getActivity()).getContentLayout(), R.drawable.login_logo, R.string.pass,R.string.cancel) {
				public void onDrawerClosed(View view) {
					//抽屉关闭时，若当前为下级联系人则重新请求
					if(nextComunicationBut.isEnabled()&&selectCount==2) {
						requestContactInfo("nextGrid", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
					}
				}
				public void onDrawerOpened(View drawerView) {

				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Restores the current-level tab as the default for the next creation.
		selectCount = 1;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an AppCompatActivity, or this cast throws; the result is kept in the
		// inherited actionBarActivity field.
		actionBarActivity = (AppCompatActivity) activity;
	}

	/**
	 * Reads the fragment's mContactList field rather than holding its own copy, so any
	 * reassignment of that field changes what is shown once the adapter is notified.
	 */
	private class ContactsAdapater extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		/**
		 * Maps a first letter to the index of the first row with that letter.
		 */
		private Map<String, Object> letterPosition = new HashMap<String, Object>();
		private Map<Integer,Boolean> stateMap; //记录是否设置了CheckBox的hasCHecked
		public ContactsAdapater(Context context) {
			mInflater = LayoutInflater.from(context);
			if (mAction == Action.Select) {
				stateMap = new HashMap<Integer, Boolean>();
			}
			initLetter();
		}

		/**
		 * Swaps in a new list, rebuilds the letter index from scratch and redraws the rows.
		 */
		public void updateListView(List<ContactMobileManage> list) {
			mContactList = list;
			letterPosition.clear();
			initLetter();
			notifyDataSetChanged();
		}

		/**
		 * Only the first occurrence of each letter is kept, so in a sorted list each key points at
		 * the top of its section. For example, letters A, A, B, C, C give {A:0, B:2, C:3}.
		 */
		private void initLetter() {
			if (mContactList != null) {
				for (int i = 0; i < mContactList.size(); i++) {
					String catalog = mContactList.get(i).getFirstZm();
					if (!letterPosition.containsKey(catalog)) {
						letterPosition.put(catalog, i);
					}
				}
			}
		}
		//通过首字母获取ListView的相对位置
		public int getPosition(String letter) {
			// Returns -1 when no contact starts with the letter.
			return letterPosition.containsKey(letter) ? (Integer) letterPosition
					.get(letter) : -1;
		}

		@Override
		public int getCount() {
			return mContactList.size();
		}

		@Override
		public Object getItem(int position) {
			return mContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ContactMobileManage contact = mContactList.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView =mInflater.inflate(R.layout.fragment_contact_item, null);
				// Horizontal padding is 5% of the first value from Utils.getScreenInfo(), rounded;
				// for 720 this is 720*0.05+0.5 = 36.5, so the padding is 36.
				convertView.setPadding(
						(int) (Utils.getScreenInfo()[0] * 0.05f + 0.5f),
						0,
						(int) (Utils.getScreenInfo()[0] * 0.05f + 0.5f),
						0);
				holder = new ViewHolder();
				holder.profilePicture = (ImageView) convertView
						.findViewById(R.id.contants_profile_picture);
				holder.nickname = (TextView) convertView.findViewById(R.id.contacts_item_nick);
				holder.catalog = (TextView) convertView.findViewById(R.id.contacts_item_catalog);
				holder.catalogLine = convertView.findViewById(R.id.contacts_item_catalog_line);
				holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.contacts_check);
				holder.call = (ImageView) convertView.findViewById(R.id.action_call);
				holder.sms = (ImageView) convertView.findViewById(R.id.action_message);

				if (mAction == Action.Select) {
					holder.mCheckBox.setVisibility(View.VISIBLE);
					holder.call.setVisibility(View.GONE);
					holder.sms.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			//设置头像
			if(contact.getImgName()!=null && profileImageFile(contact.getImgName())!=null){
				final String path = PROFILE_PATH+contact.getImgName();
				File file = new File(path);
				if(file.exists()){
					// The view is tagged with the file path, and the async callback looks the view
					// up by that tag. A recycled row that now shows another contact has a
					// different tag, so it does not receive this bitmap.
					holder.profilePicture.setTag(PROFILE_PATH+contact.getImgName());
					Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(PROFILE_PATH+contact.getImgName(), null, new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							ImageView image = (ImageView)parent.findViewWithTag(path);
							if(bitmap!=null && image!=null){
								image.setImageBitmap(bitmap);
							}
						}
					});
					// A null result means the image is not ready yet: the placeholder is shown
					// until the callback sets the bitmap.
					if(bitmap!=null){
						holder.profilePicture.setImageBitmap(bitmap);
					}else{
						holder.profilePicture.setImageResource(R.drawable.contacts_profile_picture);
					}
				}else{
					// The file is not cached: the tag is cleared so no pending load can target
					// this view, and a download starts. Its completion refreshes the whole list.
					holder.profilePicture.setTag(null);
					HeaderViewDownload headerViewDownload = new HeaderViewDownload(contact);
					headerViewDownload.execute(position);
				}
			}else{
				holder.profilePicture.setTag(null);
				holder.profilePicture.setImageResource(R.drawable.contacts_profile_picture);
			}

			if (mAction == Action.Select) {
				if (hasSelectedContactList != null && hasSelectedContactList.size() > 0) {
					for (ContactMobileManage cm : hasSelectedContactList) {
						// Contacts chosen earlier are matched by id. checkedContactList makes sure
						// each one is applied only once, even though getView runs again on every
						// scroll.
						if (cm.getId().equals(mContactList.get(position).getId()) && indexOfContact(checkedContactList, cm) < 0) {
							stateMap.put(position, true);
							checkedContactList.add(cm);
							// The tab list is chosen from selectCount: 0 is superior, 2 is lower
							// level, and any other value is current.
							List<ContactMobileManage> tabList = selectCount == 0 ? superiorCheckContactList : (selectCount == 2 ? lowerlevelCheckContactList : currentCheckContactList);
							if (indexOfContact(tabList, contact) < 0) {
								tabList.add(contact);
							}
						}
					}
				}
				if(selectCount == 0){
					// Each tab has its own checked list, matched by contact id. The checkbox must be
					// reset here because recycled rows keep the previous row's state.
					holder.mCheckBox.setChecked(indexOfContact(superiorCheckContactList, contact) >= 0);
				}else if(selectCount == 1){
					holder.mCheckBox.setChecked(indexOfContact(currentCheckContactList, contact) >= 0);
				}else if(selectCount == 2){
					holder.mCheckBox.setChecked(indexOfContact(lowerlevelCheckContactList, contact) >= 0);
				}
				final ViewHolder clickHolder = holder;
				// The listener is set again on every bind, so it captures this row's contact and
				// position. isChecked already reflects the new state when onClick runs.
				holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//保存选中的联系人
						if(clickHolder.mCheckBox.isChecked()){
							if(selectCount == 0){
								if(indexOfContact(superiorCheckContactList, contact) < 0){
									superiorCheckContactList.add(contact);
									superiorStateMap.put(position, true);
								}
							}else if(selectCount == 1){
								if(indexOfContact(currentCheckContactList, contact) < 0){
									currentCheckContactList.add(contact);
									currentStateMap.put(position, true);
								}
							}else if(selectCount == 2){
								if(indexOfContact(lowerlevelCheckContactList, contact) < 0){
									lowerlevelCheckContactList.add(contact);
									lowerLevelStateMap.put(position, true);
								}
							}
						}else{
						//状态为false，清除对应项
							if(selectCount == 0){
								int index = indexOfContact(superiorCheckContactList, contact);
								if(index >= 0){
									superiorCheckContactList.remove(index);
									superiorStateMap.remove(position);
								}
							}else if(selectCount == 1){
								int index = indexOfContact(currentCheckContactList, contact);
								if(index >= 0){
									currentCheckContactList.remove(index);
									currentStateMap.remove(position);
								}
							}else if(selectCount == 2){
								int index = indexOfContact(lowerlevelCheckContactList, contact);
								if(index >= 0){
									lowerlevelCheckContactList.remove(index);
									lowerLevelStateMap.remove(position);
								}
							}
						}
					}
				});
			}

			holder.nickname.setText(contact.getName());
			String catalog = contact.getFirstZm();
			// A letter header is shown on the first row and wherever the letter differs from the
			// row above. For letters A, A, B, headers appear at rows 0 and 2.
			if (position == 0) {
				holder.catalogLine.setVisibility(View.VISIBLE);
				holder.catalog.setVisibility(View.VISIBLE);
				holder.catalog.setText(catalog);
			} else {
				String lastCatalog = mContactList.get(position - 1).getFirstZm();
				if (catalog.equals(lastCatalog)) {
					holder.catalogLine.setVisibility(View.GONE);
					holder.catalog.setVisibility(View.GONE);
				} else {
					holder.catalogLine.setVisibility(View.VISIBLE);
					holder.catalog.setVisibility(View.VISIBLE);
					holder.catalog.setText(catalog);
				}
			}
			// These are set even in Select mode, where both buttons are hidden. The phone number
			// goes straight into the tel: and smsto: URIs.
			holder.call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + contact.getMobile()));
					getActivity().startActivity(intent);
				}
			});
			holder.sms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("smsto:" + contact.getMobile()));
					getActivity().startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView profilePicture;
			TextView nickname;
			TextView catalog;
			View catalogLine;
			CheckBox mCheckBox;
			ImageView call;
			ImageView sms;
			/**
			 * Never assigned in the code shown here.
			 */
			LinearLayout profile;
		}
	}

	private CharacterParser characterParser;
	private ClearEditText mClearEditText;
	private PinyinComparator pinyinComparator;

	/**
	 * Each text change filters the list again. This also fires when ViewOnClickListener clears the
	 * box, which restores the full oldContactList.
	 */
	public TextWatcher textChangeListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			filterData(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void filterData(String filterStr) {
		List<ContactMobileManage> filterDateList = new ArrayList<ContactMobileManage>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses the full oldContactList itself, so the sort below reorders
			// that list in place.
			filterDateList = oldContactList;
		} else {
			filterDateList.clear();
			// A contact matches when its name contains the filter, or when characterParser's
			// spelling of the name starts with the filter.
			for (ContactMobileManage sortModel : oldContactList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
						filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// Any exception from sorting is ignored, and the list is shown in its existing order.
		try {
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
		} catch (Exception e) {

		}

		mContactsAdapater.updateListView(filterDateList);
	}

	@Override
	public void onLetterTouch(String letter, int position) {
		mLetterView.setText(letter);
		mLetterView.bringToFront();
		mLetterView.setVisibility(View.VISIBLE);
		// Moves the list to the first row of the touched letter's section, using the index built
		// by initLetter.
		int listViewPosition = mContactsAdapater.getPosition(letter);
		mContansList.setSelection(listViewPosition);
	}

	@Override
	public void onActionUp() {
		// Called when the finger lifts from the letter bar; hides the floating letter.
		mLetterView.setVisibility(View.GONE);
	}

	private LetterBar mLetterBar;
	private TextView mLetterView;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 matches the 0x65 request code from gotoMyGroupView. The returned group choice
		// replaces the previous one.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			Bundle bundle = new Bundle();
			bundle = data.getExtras();
			hasSelectedGroupContactList = (ArrayList<ContactMobileManage>) bundle.getSerializable("checkedGroupList");
		}
	}

	/**
	 * Returns the selection to the caller and closes the host: "checkedGroup" is sent only when
	 * non-empty, while "checkedList" is always present, possibly as an empty list.
	 */
	public void addMoodLog() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (hasSelectedGroupContactList != null && hasSelectedGroupContactList.size() > 0) {
			bundle.putSerializable("checkedGroup", (Serializable)hasSelectedGroupContactList);
		}
		List<ContactMobileManage> list = new ArrayList<ContactMobileManage>();
		list = getCheckedContact();
		bundle.putSerializable("checkedList", (Serializable)list);
		intent.putExtras(bundle);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();

	}

	/**
	 * Shared by the action bar views and the three level tabs; the view id picks the action.
	 */
	class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clearing the search first resets the list through textChangeListener before a tab
			// loads new data.
			mClearEditText.setText("");
			switch (v.getId()) {
				case R.id.moodlog_icon:
					getActivity().finish();
					break;
				case R.id.moodlog_title:
					getActivity().finish();
					break;
				case R.id.moodlog_addId:
					addMoodLog();
					break;
				case R.id.pre_commId :
					// Previous-level tab: each level request sends the user's own organization id,
					// and the server response replaces both oldContactList and the shown list.
					selectCount = 0;
					requestContactInfo("previousGrid", CommonVariable.currentUser.getOrganization().getId());

					// Disabled tabs are skipped, so they keep the "unUse" look set by initData.
					if(preCommunicationBut.isEnabled())setButtonRes(preCommunicationBut,"selected");
					if(nextComunicationBut.isEnabled())setButtonRes(nextComunicationBut,"unSelect");
					setButtonRes(curComunictionBut,"unSelect");
					break;
				case R.id.cur_commId :
					selectCount = 1;
					requestContactInfo("currentGrid", CommonVariable.currentUser.getOrganization().getId());
					if(preCommunicationBut.isEnabled())setButtonRes(preCommunicationBut,"unSelect");
					if(nextComunicationBut.isEnabled())setButtonRes(nextComunicationBut,"unSelect");
					setButtonRes(curComunictionBut,"selected");
					break;
				case R.id.next_commId :
					requestContactInfo("nextGrid", CommonVariable.currentUser.getOrganization().getId());
					selectCount = 2;
					if(preCommunicationBut.isEnabled())setButtonRes(preCommunicationBut,"unSelect");
					if(nextComunicationBut.isEnabled())setButtonRes(nextComunicationBut,"selected");
					setButtonRes(curComunictionBut,"unSelect");
					break;
				default:
					break;
			}

		}
	}

	//设置按钮样式
	private void setButtonRes(View v,String selectStaus){
		// The status is matched by string; any other value leaves the button unchanged.
		if(selectStaus.equals("selected")) {
			((Button)v).setTextColor(getResources().getColor(R.color.Red));
			((Button)v).setBackgroundResource(R.drawable.contact_drawable_button_selected);
		}else if(selectStaus.equals("unSelect")){
			((Button)v).setTextColor(getResources().getColor(R.color.Unselect_contact));
			((Button)v).setBackgroundResource(R.drawable.contact_drawable_button_default);
		}else if(selectStaus.equals("unUse")){
			((Button)v).setTextColor(getResources().getColor(R.color.Ray_contact));
			((Button)v).setBackgroundResource(R.drawable.contact_drawable_button_unuse);
		}
	}

	/**
	 * Downloads one contact's avatar into the path given by profileImageFile, then redraws the
	 * list so getView finds the new file.
	 */
	private class HeaderViewDownload extends AsyncTask<Integer, Void, File> {
		private final ContactMobileManage contact;

		HeaderViewDownload(ContactMobileManage contact) {
			this.contact = contact;
		}

		@Override
		protected File doInBackground(Integer... params) {
			File file = null;
			// Proceeds whenever a position is passed; the position itself is not used further.
			if (params[0] != null && !params[0].equals("")) {
				File target = profileImageFile(contact.getImgName());
				// Nothing is fetched when the image name resolves outside PROFILE_PATH.
				InputStream is = target != null ? FileDownload.getInputStreamFromUrl(contact.getHeaderUrl()) : null;
				if(is != null){
					FileOutputStream fos = null;
					file = target;
					// Copies the stream into the file in 1024-byte chunks until read returns -1.
					byte[] buffer = new byte[1024];
					try {
						fos = new FileOutputStream(file);
						int hasRead = 0;
						while((hasRead = is.read(buffer)) != -1){
							fos.write(buffer, 0, hasRead);
						}
						fos.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						// On a failed write, the partial file is deleted and null is returned, so
						// no half-written avatar is shown. Both streams are closed in the finally
						// block.
						target.delete();
						file = null;
					}finally{
						try{
							if(is!=null){
								is.close();
							}
							if(fos!=null){
								fos.close();
							}
						}catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return file;
		}

		protected void onPostExecute(File file){
			// Only a file that really exists triggers the redraw; a failed download leaves the row
			// as it was.
			if(file != null && file.exists()){
				mContactsAdapater.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Resolves an avatar name to a file, but returns null for a null name or for any name that
	 * resolves outside the PROFILE_PATH directory.
	 */
	private static File profileImageFile(String imgName) {
		if (imgName == null) {
			return null;
		}
		File file = new File(PROFILE_PATH + imgName);
		// Appending "_" and taking the parent gives the directory that PROFILE_PATH names. If
		// PROFILE_PATH were "/data/img/", dir would be "/data/img".
		File dir = new File(PROFILE_PATH + "_").getAbsoluteFile().getParentFile();
		try {
			// Canonical paths resolve ".." and links: "a.png" gives "/data/img/a.png" and is
			// accepted, while "../a.png" gives "/data/a.png" and is rejected. The trailing
			// separator stops a sibling folder such as "/data/img2" from matching.
			if (dir != null && file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Linear search by contact id, so different objects with the same id count as the same
	 * contact; returns -1 when there is no match.
	 */
	private static int indexOfContact(List<ContactMobileManage> list, ContactMobileManage contact) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(contact.getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sends the grid type and org id as form parameters and shows a progress dialog while the
	 * request runs. The callback updates the adapter.
	 */
	private void requestContactInfo(final String gridType, final String orgid) {
		final List<BasicNameValuePair> contantParams = new ArrayList<BasicNameValuePair>();
		contantParams.add(new BasicNameValuePair("contacterVo.gridType", gridType));
		contantParams.add(new BasicNameValuePair("contacterVo.organization.id", orgid));

		HttpFactory.getDialogInstance(
				getActivity()).
				execRequestShowProgress(new HttpSender(
						getActivity(),
						HttpFactory.getInstance().getHttpClient(),
						getString(R.string.action_contact_info),
						contantParams,
						null,
						false,
						true,
						new HttpCallback() {
							@Override
							public void onReceive(String result, int... flags) {
								List<ContactMobileManage> requestReturnList = new ArrayList<ContactMobileManage>();
								// An empty body or "{}" yields an empty list rather than a parse.
								// The rows are used in server order without sorting, and the
								// letter headers assume that order is already grouped by letter.
								if (result != null && !result.equals("") && !result.equals("{}")) {
									Gson gson = new Gson();
									GridPage<ContactMobileManage> contactdList = gson.fromJson(result,new TypeToken<GridPage<ContactMobileManage>>() {
									}.getType());
									Utils.requestMsgInfo(getActivity());
									requestReturnList = contactdList.getRows();
								}
								// The response becomes the new unfiltered base, so later searches
								// filter within this level only.
								oldContactList = requestReturnList;
								mContactsAdapater.updateListView(requestReturnList);
								mContactsAdapater.notifyDataSetChanged();
							}

							@Override
							public void onFail(String errorMsg, int... args) {
								// On failure the shown list is left unchanged and only the error
								// message is displayed.
								Toast.makeText(getActivity(), "请求失败!原因：" + errorMsg,
										Toast.LENGTH_SHORT).show();
							}
						}, 0));
	}

	/**
	 * Merges the three tab lists. Each mixed case appends into the first non-empty list itself
	 * (superior, then current), so that list holds the combined result afterwards. For example,
	 * superior 2, current 0 and lower 3 makes superiorCheckContactList hold 5. When all three are
	 * empty, the fresh empty list is returned.
	 */
	public List<ContactMobileManage> getCheckedContact(){
		List<ContactMobileManage> selectedContact= new ArrayList<ContactMobileManage>();
		if(superiorCheckContactList.size()>0&& currentCheckContactList.size()>0&& lowerlevelCheckContactList.size()>0){
			superiorCheckContactList.addAll(currentCheckContactList);
			superiorCheckContactList.addAll(lowerlevelCheckContactList);
			selectedContact= superiorCheckContactList;
		}
		if(superiorCheckContactList.size()>0&& currentCheckContactList.size()==0&& lowerlevelCheckContactList.size()==0){
			selectedContact= superiorCheckContactList;
		}
		if(superiorCheckContactList.size()==0&& currentCheckContactList.size()>0&& lowerlevelCheckContactList.size()==0){
			selectedContact = currentCheckContactList;
		}
		if(superiorCheckContactList.size()==0&& currentCheckContactList.size()==0&& lowerlevelCheckContactList.size()>0){
			selectedContact = lowerlevelCheckContactList;
		}
		if(superiorCheckContactList.size()>0&& currentCheckContactList.size()>0&& lowerlevelCheckContactList.size()==0){
			superiorCheckContactList.addAll(currentCheckContactList);
			selectedContact = superiorCheckContactList ;
		}
		if(superiorCheckContactList.size()>0&& currentCheckContactList.size()==0&& lowerlevelCheckContactList.size()>0){
			superiorCheckContactList.addAll(lowerlevelCheckContactList);
			selectedContact = superiorCheckContactList;
		}
		if(superiorCheckContactList.size()==0&& currentCheckContactList.size()>0&& lowerlevelCheckContactList.size()>0){
			currentCheckContactList.addAll(lowerlevelCheckContactList);
			selectedContact = currentCheckContactList;
		}
		// Adds preselected contacts whose rows were never bound, and so never reached
		// checkedContactList, and which are not already in the result; this keeps choices for rows
		// that were never displayed.
		if (hasSelectedContactList != null) {
			for (ContactMobileManage cm : hasSelectedContactList) {
				if (indexOfContact(checkedContactList, cm) < 0 && indexOfContact(selectedContact, cm) < 0) {
					selectedContact.add(cm);
				}
			}
		}
		return  selectedContact;
	}
}
