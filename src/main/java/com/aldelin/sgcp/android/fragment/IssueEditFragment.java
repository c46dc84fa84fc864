/*
 * Shows one issue record as a form that a user can register, edit or only view; the mode comes
 * from the Action in the fragment's arguments. onCreate reads the issue and its stored types.
 * onCreateView builds a custom action bar and the form. A ViewBehavioralController fills the
 * fields from makeDataSrc and later gathers them as request parameters. Issue types are chosen in
 * a two-step dialog fed by the server, and the choices sit in shared fields until issueSubmit
 * sends them. If the controller rejects the parameters, the user may save the input as a local
 * draft instead.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.MainPartiesAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.bean.issue.IssueBase;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.bean.issue.IssueNew;
import com.aldelin.sgcp.bean.issue.IssueType;
import com.aldelin.sgcp.bean.issue.IssueTypeBase;
import com.aldelin.sgcp.bean.issue.IssueTypeDomain;
import com.aldelin.sgcp.bean.issue.MainParties;
import com.aldelin.sgcp.bean.issue.NewIssueTypeDomain;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.sound_recorder.MP3Recorder;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController.OnViewFoundListener;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorMultiOptional;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorMultiOptional.CheckedNumberListener;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorOptional;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorOptional.OnOptionClickListener;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.SettingCheckView;
import com.aldelin.sgcp.widget.SettingCheckView.OnCheckListener;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.AttachmentView.PostDeleteRequestListener;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialog.Builder.OnDialogButtonClickListener;
import com.aldelin.sgcp.widget.dialog.BaseDialog.Builder.OnDialogItemClickListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 修改信息fragment
 */
@SuppressLint("SimpleDateFormat")
public class IssueEditFragment extends Fragment implements
		OnClickListener, CheckedNumberListener, OnViewFoundListener,
		PostDeleteRequestListener,
		InputViewWithMP3Recorder.PostRecorderDeleteRequestListener {
	/**
	 * Root of the inflated form. Every view lookup in initView, makeDataSrc and addToDataBase goes
	 * through it, so onCreateView must set it before any of those run.
	 */
	private View mContentView;
	private static final int GET_ADDRESS = 1;
	private InputView serialNumber;
	private InputView mSelectMap;
	private Action mAction;
	private LinearLayout layout_mediate;
	private InputView mMediateTime;
	private InputView mMediateDepart;
	private InputView mMediatePerson;
	private InputView mMediateSuccess;
	private InputView mMediateWay;
	private InputView mMediatePhone;
	private InputView mMediateDescription;
	private ImageButton addPerson;
	private GridView mainparties;
	private LinearLayout layout_addperson;
	private InputViewWithMP3Recorder mContentInputView;
	private AttachmentView mAttachmentView;
	private DatePickerWidget mDatePickerWidget;
	private DatePickerWidget mDatePickerWidget1;
	private InputView issueName;
	private InputView issuePosition;
	private InputView peopleCount;
	private InputView issuePerson;
	private InputView mTimeView;
	private InputView mBigType;
	private InputView mSmallType;
	private InputView mUrgencyDegreeInput;
	/**
	 * Detail bean passed in as "issueCheck". Besides the issue itself, it supplies the attachments
	 * for makeDataSrc and the deal logs opened from the process button.
	 */
	private IssueCheck issueDetailBean;

	private ViewBehavioralController mFactory;
	private IssueBase mIssue;
	private MainPartiesAdapter mpAdapter;
	private ArrayList<File> mFiles = new ArrayList<File>();
	/**
	 * Certificate-type ID last picked in the add-person dialog. It is shared across dialogs and
	 * copied into each new party when OK succeeds.
	 */
	private String personId = "";

	private GridActivity mBaseContext;
	private FragmentTransaction fragmentTransaction;

	private Button mSeletedType;
	/**
	 * Non-empty only when the form was opened from a saved draft. In Add mode it becomes the
	 * title, and after a successful submit it causes that draft to be deleted.
	 */
	private String draftTitle = null;
	private TextView titleTextView;
	private ImageButton issueSubmitImgBtn;
	private ImageButton moodlogProcessImgBtn;
	private ImageButton issueCancleImgBtn;
	private FragmentActivity mContext;

	/**
	 * Set from the existing issue in Edit mode. It is sent as the occurring organisation when the
	 * current organisation's level ID is above 20.
	 */
	private String occurOrgId = null;
	private String occurName = null;

	/**
	 * Comma-joined IDs of the small types confirmed in the small-type dialog, rebuilt each time OK
	 * is pressed.
	 */
	private StringBuffer selectedSmallTypeId = new StringBuffer();

	private TextView typeContent;
	/**
	 * Scratch buffers that onCreate uses to join the stored type names and IDs; each item is
	 * followed by a comma, and the last one is trimmed afterwards.
	 */
	private StringBuffer smallTypeNameBuffer = new StringBuffer();
	private StringBuffer smallTypeIdBuffer = new StringBuffer();

	/**
	 * Domain ID of the confirmed small types; it leads selectedTypeId.
	 */
	private String selectedBigTypeId = null;
	/**
	 * Type selection sent as "selectedTypes": the big-type ID, then the small-type IDs, comma
	 * separated. Picking a new big type clears it to "", and it stays null until a small-type
	 * dialog is confirmed.
	 */
	private String selectedTypeId = null;

	private String mPhone = null;
	private List<String> keyList = new ArrayList();

	private InputView occurOrg;

	private String mFileNameWithoutPath;
	private String[] oldFileNames;

	/**
	 * Selection state of the small-type checklist. The ListAdapter checkbox listener rebuilds it,
	 * the dialog's OK button reads it, and each new ListAdapter clears all four.
	 */
	public List<Integer> selectedPosition = new ArrayList();
	public StringBuffer selectedSmallTypeBuffer = new StringBuffer();
	public List<String> selectedName = new ArrayList<String>();
	public String selectedSmallType = null;

	private String bigtypeName ;
	private String smalltypeName;
	private String bigTypeId;
	/**
	 * Built in onCreate from the stored types as "big-small1,small2". It is shown in typeContent,
	 * and issueSubmit compares against it to decide whether the stored type IDs can be reused.
	 */
	private String defaultIssueType;
	private String defaultSelectedTypeId;
	private String mediateWayId;

	/**
	 * Option listener given to the form's controller; it receives the option key, the picked
	 * position, and the option's ID and display name.
	 */
	private BehaviorOptional.OnOptionClickListener mOnOptionClick = new BehaviorOptional.OnOptionClickListener() {

		@Override
		public void onOptionClick(String key, int position, String id,
				String name) {
			// a major event is always marked as important and urgent
			if (key.equals("issue_scale")
					&& getString(R.string.major_event).equals(name)
					&& position == 2) {
				((SettingCheckView) mContentView
						.findViewById(R.id.issue_important)).setChecked(true);
				((SettingCheckView) mContentView
						.findViewById(R.id.issue_urgency)).setChecked(true);
			}
			if (key.equals("mediation_way")) {
				mediateWayId = id;
			}
		}
	};

	
	/**
	 * Reads the arguments. For Edit and View it precomputes the type summary and the type IDs, so
	 * those modes expect an issueCheck that carries an issue. Example: types A (ID 5) and B (ID 7)
	 * in domain D (ID 2) give smalltypeName "A,B", defaultSelectedTypeId "2,5,7" and
	 * defaultIssueType "D-A,B".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			mAction = (Action) bundle.getSerializable("action");
			issueDetailBean = (IssueCheck) bundle.getSerializable("issueCheck");
			// Registering (Add from the dispute statistics or IssueOperateActivity) passes no issue.
			mIssue = issueDetailBean == null ? null : issueDetailBean.getIssue();
			draftTitle = bundle.getString("draftTitle");
			if(mAction==Action.Edit||mAction==Action.View){
				List<IssueTypeBase> types = mIssue.getIssueTypes();
				if(smallTypeNameBuffer.length()!=0){
					smallTypeNameBuffer.setLength(0);
				}
				if(smallTypeIdBuffer.length()!=0){
					smallTypeIdBuffer.setLength(0);
				}
				// With no stored types, all three summary fields stay null.
				if(types!=null&&types.size()>0){
					// The big-type name and ID are read from the first type on every pass, so all
					// stored types are taken to share the first one's domain.
					for(int i=0;i<types.size();i++){
						bigtypeName = types.get(0).getIssueTypeDomain().getDomainName();
						bigTypeId = types.get(0).getIssueTypeDomain().getId();
						smallTypeNameBuffer.append(types.get(i).getIssueTypeName()+",");
						smallTypeIdBuffer.append(types.get(i).getId()+",");
					}
						// Drops the trailing comma added by the loop.
						if(smallTypeNameBuffer.length()>0){
							smalltypeName = smallTypeNameBuffer.substring(0, smallTypeNameBuffer.length()-1);
						}
						// Built only when the first type has a domain ID; otherwise
						// defaultSelectedTypeId stays null.
						if(smallTypeIdBuffer.length()>0&&bigTypeId!=null){
							defaultSelectedTypeId = bigTypeId+","+smallTypeIdBuffer.substring(0,smallTypeIdBuffer.length()-1);
						}
						defaultIssueType = bigtypeName+"-"+smalltypeName;
				}
				
			}
		}
		fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
	}

	/**
	 * 根据经纬度转换成地址
	 */
	private String transLocalAddress() {
		// Reverse-geocodes mLatitude and mLongitude with the device locale and asks for at most
		// one result. An I/O failure, an empty result or a missing first address line all yield
		// "".
		Geocoder gc = new Geocoder(getActivity(), Locale.getDefault());
		List<Address> locationList = null;
		try {
			locationList = gc.getFromLocation(mLatitude, mLongitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (locationList != null && locationList.size() > 0) {
			String addressLine = locationList.get(0).getAddressLine(0);
			if (addressLine != null) {
				return addressLine;
			}
		}
		return "";
	}

	/**
	 * The host must be a GridActivity, or this cast fails. setActionBarLayout later reads the
	 * host's support action bar through mBaseContext.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mBaseContext = (GridActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 mContentView = inflater.inflate(R.layout.fragment_issue_edit, null);
		((GridActivity) getActivity()).mTitle = getActivity().getString(
				R.string.issue_add);
		// initActionBar must run first, because initView writes the title into titleTextView,
		// which exists only after the custom action bar is inflated.
		initActionBar();
		initView();
		return mContentView;
	}

	/**
	 * 初始化标题栏
	 */
	private void initActionBar() {
		// Assumes the host has a support action bar; without one, setActionBarLayout returns null.
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		titleTextView = (TextView) actionBarView
				.findViewById(R.id.moodlog_title);
		titleTextView.setVisibility(View.VISIBLE);
		issueSubmitImgBtn = (ImageButton) actionBarView
				.findViewById(R.id.moodlog_addId);
		// Each button gets its own ViewMenuClickListener, and each listener switches on the
		// clicked view's ID.
		issueSubmitImgBtn.setOnClickListener(new ViewMenuClickListener());
		moodlogProcessImgBtn = (ImageButton) actionBarView
				.findViewById(R.id.moodlog_processId);
		moodlogProcessImgBtn.setOnClickListener(new ViewMenuClickListener());
		issueCancleImgBtn = (ImageButton) actionBarView
				.findViewById(R.id.moodlog_searchId);
		issueCancleImgBtn.setOnClickListener(new ViewMenuClickListener());
		issueCancleImgBtn.setImageResource(R.drawable.cancel);
		spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		ImageView issueIconImg = (ImageView) actionBarView
				.findViewById(R.id.moodlog_icon);
		issueIconImg.setImageResource(R.drawable.org_normal);
		issueIconImg.setVisibility(View.GONE);
		issueIconImg.setOnClickListener(new ViewMenuClickListener());

		// In View mode only the process-log button is offered; the other modes keep the submit
		// button with the submit icon.
		if (mAction == Action.View) {
			moodlogProcessImgBtn.setVisibility(View.VISIBLE);
			issueSubmitImgBtn.setVisibility(View.GONE);
		} else {
			moodlogProcessImgBtn.setVisibility(View.GONE);
			issueSubmitImgBtn.setImageResource(R.drawable.sumbit);
		}
	}

	/**
	 * 界面初始化
	 */
	public void initView() {
		// The title and the type-button label follow the mode. Edit and View also show the stored
		// type summary, and only View shows the urgency field.
		mContentView.findViewById(R.id.issue_type_layout)
				.setAnimation(
						AnimationUtils.loadAnimation(getActivity(),
								R.anim.alpha_enter));
		mSeletedType = (Button) mContentView.findViewById(R.id.issue_type_select);
		typeContent = (TextView)mContentView.findViewById(R.id.tv_type_content);

		mUrgencyDegreeInput = (InputView) mContentView
				.findViewById(R.id.issue_urgency_degree);
		if (mAction == Action.Add) {
			if (draftTitle != null && !draftTitle.trim().equals("")) {
				titleTextView.setText(draftTitle);
			} else {
				titleTextView.setText(R.string.issue_add);
			}
			mSeletedType.setText(getString(R.string.select_issue_type));
		} else if (mAction == Action.View) {
			titleTextView.setText(R.string.issue_check);
			mSeletedType.setText(getString(R.string.view_issue_type));
			typeContent.setText(defaultIssueType);
			mUrgencyDegreeInput.setVisibility(View.VISIBLE);
		} else if(mAction == Action.Edit){
			titleTextView.setText(R.string.issue_edit);
			mSeletedType.setText(getString(R.string.select_issue_type));
			typeContent.setText(defaultIssueType);
		}
		
		mTimeView = (InputView) mContentView.findViewById(R.id.issue_time);

		mContentInputView = (InputViewWithMP3Recorder) mContentView
				.findViewById(R.id.issue_content);
		mAttachmentView = (AttachmentView) mContentView
				.findViewById(R.id.issue_attachment_view);
		mAttachmentView.setFragment(this);

		mAttachmentView.setPostDeleteRequestListener(this);
		mContentInputView.setRecorderPostDeleteRequestListener(this);

		addPerson = (ImageButton) mContentView.findViewById(R.id.add_people);
		issuePerson = (InputView) mContentView.findViewById(R.id.issue_people);
		layout_addperson = (LinearLayout) mContentView
				.findViewById(R.id.layout_addperson);

		issueName = (InputView) mContentView.findViewById(R.id.issue_name);// 事件名称
		issuePosition = (InputView) mContentView.findViewById(R.id.issue_position);// 事发地点
		peopleCount = (InputView) mContentView.findViewById(R.id.issue_people_count);// 涉及人数（可选）
		// Limits the people count to six characters, which also keeps it within int range when
		// addToDataBase parses it.
		peopleCount.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(6) });
		occurOrg = (InputView) mContentView.findViewById(R.id.issue_org);
		TextView person = (TextView) mContentView.findViewById(R.id.tv_people);
		person.setCompoundDrawablesWithIntrinsicBounds(Utils.getRequiredIcon(getResources()
				.getDimensionPixelSize(R.dimen.requiredicon_height)), null, null, null);
		serialNumber = (InputView) mContentView.findViewById(R.id.issue_serialNum);// 流水号
		TextView type = (TextView) mContentView.findViewById(R.id.tv_type);
		type.setCompoundDrawablesWithIntrinsicBounds(Utils.getRequiredIcon(getResources()
				.getDimensionPixelSize(R.dimen.requiredicon_height)), null, null, null);
		scv = (SettingCheckView) mContentView.findViewById(R.id.is_mediate);// 是否调解
		mMediateTime = (InputView) mContentView.findViewById(R.id.mediate_time);// 调解时限
		layout_mediate = (LinearLayout) mContentView
				.findViewById(R.id.layout_mediate);// 调解布局
		layout_mediate.setVisibility(View.VISIBLE);
		mainparties = (GridView) mContentView.findViewById(R.id.mainparties);
		// Tapping a party in the grid reopens the add-person dialog read-only with that party's
		// details.
		mainparties.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showAddPersonDialog(mpAdapter.getMpList().get(position));
			}
		});

		mMediateDepart = (InputView) mContentView
				.findViewById(R.id.mediate_department);// 调解部门
		mMediatePerson = (InputView) mContentView
				.findViewById(R.id.mediate_person);// 调解人
		mMediateWay = (InputView) mContentView.findViewById(R.id.mediation_way);// 调解方式
		mMediateSuccess = (InputView) mContentView
				.findViewById(R.id.mediation_success);// 调解成功
		mMediatePhone = (InputView) mContentView
				.findViewById(R.id.mediator_phone);// 调解人电话
		mMediateDescription = (InputView) mContentView
				.findViewById(R.id.mediate_description);// 调解说明
		mMobile1 = (EditText) mContentView.findViewById(R.id.mobile1);// 调解人电话号码
		mMobile2 = (EditText) mContentView.findViewById(R.id.mobile2);// 调解人电话号码
		layout_mediation_organization = (LinearLayout) mContentView.findViewById(R.id.mediation_organization_layout);
		mMobile1.setInputType(InputType.TYPE_CLASS_PHONE);
		mMobile2.setInputType(InputType.TYPE_CLASS_PHONE);

		// Most tappable fields send their clicks to this fragment's onClick, which switches on the
		// view ID.
		mMediatePhone.setOnClickListener(this);
		mMediateWay.setOnClickListener(this);
		mMediateSuccess.setOnClickListener(this);
		mSeletedType.setOnClickListener(this);
		
		mMediateTime.setOnClickListener(this);
		occurOrg.setOnClickListener(this);
		addPerson.setOnClickListener(this);
		mTimeView.setOnClickListener(this);

		issueName.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (Utils.isSpecialCharacter(issueName.getContent())) {
					Utils.showTip(getString(R.string.tip_issue_name_special_character),
							false);
				}
			}
		});

		// Picker for the mediation time limit; onClick limits it to today or later. Cancelling
		// clears the caller's text.
		mDatePickerWidget = new DatePickerWidget(getActivity()) {

			@Override
			public void onDatePicked(String date, View caller) {
				super.onDatePicked(date, caller);
				((EditText) caller).setText(date);
			}

			@Override
			public void onCanceled(View caller) {
				super.onCanceled(caller);
				((EditText) caller).setText("");
			}
		};

		// Picker for the occurrence time; onClick limits it to today or earlier. Cancelling also
		// clears the caller's text.
		mDatePickerWidget1 = new DatePickerWidget(getActivity()) {

			@Override
			public void onDatePicked(String date, View caller) {
				super.onDatePicked(date, caller);
				((EditText) caller).setText(date);
			}

			@Override
			public void onCanceled(View caller) {
				super.onCanceled(caller);
				((EditText) caller).setText("");
			}
		};

		// The controller takes its initial values from makeDataSrc, which writes into several
		// views found above, so this setup comes after those lookups.
		mFactory = new ViewBehavioralController() {

			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				return makeDataSrc();
			}
		};

		// Static registration, so BehaviorMultiOptional's checked-count callbacks reach
		// checkedNumber on this fragment.
		BehaviorMultiOptional.setCheckedNumber(this);
		mFactory.setOnViewFoundListener(this);
		mFactory.setOnOptionClickListener(mOnOptionClick);
		// Configures the form under the "Issue" key. onFound is the view-found listener set above,
		// and it disables each found view in View mode.
		mFactory.applyConfig(mContentView, "Issue");

		// In View mode the mediation widgets and the phone inputs are disabled separately here.
		if (mAction == Action.View) {
			occurOrg.setEnabled(false);
			scv.setEnabled(false);
			mMediateDepart.setEnabled(false);
			mMediateTime.setEnabled(false);
			mMediatePerson.setEnabled(false);
			mMediateDepart.setEnabled(false);
			mMediateSuccess.setEnabled(false);
			mMediatePhone.setEnabled(false);
			mMobile1.setEnabled(false);
			mMobile2.setEnabled(false);

		}

		// Checking mediation swaps the free-text people field for the party grid and shows the
		// time limit and the organisation block. Unchecking reverses that and tells the controller
		// to skip the required check on four mediation fields, so validation does not demand them.
		scv.setOnCheckEvent(new OnCheckListener() {

			@Override
			public void onChecked(View view, Boolean isCheck) {
				if (isCheck == true) {
					layout_addperson.setVisibility(View.VISIBLE);
					issuePerson.setVisibility(View.GONE);
					issuePerson.getEditText().getText().clear();
					mMediateTime.setVisibility(View.VISIBLE);
					layout_mediation_organization.setVisibility(View.VISIBLE);
				} else {
					layout_addperson.setVisibility(View.GONE);
					issuePerson.setVisibility(View.VISIBLE);
					mMediateTime.setVisibility(View.GONE);
					layout_mediation_organization.setVisibility(View.GONE);
					mFactory.ignoreRequired(R.id.mediate_department);
					mFactory.ignoreRequired(R.id.mediation_way);
					mFactory.ignoreRequired(R.id.mediate_description);
					mFactory.ignoreRequired(R.id.mediate_person);
				}
			}
		});

		// In Add mode with a known location, the address comes from geocoding; otherwise the
		// stored issue's location is used when there is one.
		if (mAction == Action.Add && mLocation != null) {
			issuePosition.setText(transLocalAddress());
		} else if (mIssue != null) {

			issuePosition.setText(mIssue.getOccurLocation());// 事发地点
		}

	}

	/**
	 * Each mode inflates its own menu; in View mode the second item of the handle menu is hidden.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		if (mAction == Action.View) {
			inflater.inflate(R.menu.menu_issue_handle, menu);
			menu.getItem(1).setVisible(false);
		} else if (mAction == Action.Add) {
			inflater.inflate(R.menu.menu_issue_add, menu);
		} else if (mAction == Action.Edit) {
			inflater.inflate(R.menu.menu_issue_edit, menu);
		}
	}

	/**
	 * Submit and edit both go through issueSubmit and differ only in the action URL resource
	 * passed in.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.issue_menu_cancel:
			getActivity().finish();
			break;
		case R.id.issue_menu_submit:
			issueSubmit(R.string.action_issue_add);
			break;
		case R.id.issue_menu_return:
			getActivity().finish();
			break;
		case R.id.issue_menu_edit:
			issueSubmit(R.string.action_issue_edit);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Collects everything to upload into files: recorder files first, then each non-empty
	 * attachment after it is renamed. mFiles keeps only the attachments, so restoreFileNames
	 * touches nothing else. Edit takes the update lists of both views, Add takes the full lists,
	 * and any other mode uploads nothing.
	 */
	private void addAllFiles(List<File> files) {
		mFiles.clear();
		if (mAction == Action.Edit) {
			mFiles.addAll(mAttachmentView.getAttachmentsListForUpdate());
			for (MP3Recorder recorder : mContentInputView
					.getRecordersForUpdate()) {
				files.add(recorder.getmRecordFile());
			}
		} else if (mAction == Action.Add) {
			mFiles.addAll(mAttachmentView.getAttachmentsList());
			for (MP3Recorder recorder : mContentInputView.getRecorders()) {
				files.add(recorder.getmRecordFile());
			}
		}
		// Upload files are renamed on disk to their URL-encoded names before sending. The original
		// names are stored at the same index as in mFiles, and mFiles takes the renamed file, so
		// restoreFileNames can rename them back. Zero-length files are skipped here and their slot
		// stays null, which the restore loop skips, so indexes stay aligned.
		oldFileNames = new String[mFiles.size()];
		for (int i = 0; i < mFiles.size(); i++) {
			File currentFile = mFiles.get(i);
			if (currentFile.length() != 0) {
				oldFileNames[i] = currentFile.getName();
				// The directory prefix is taken from each non-empty attachment, so the rename stays
				// in that file's own directory. The path "/a/b/x y.jpg" gives the prefix "/a/b/",
				// and the file is renamed to "/a/b/x+y.jpg".
				mFileNameWithoutPath = currentFile.getPath().substring(0,
						currentFile.getPath().length()
								- currentFile.getName().length());
				try {
					String newName = URLEncoder.encode(currentFile.getName(),
							"utf-8");
					// If the rename fails, mFiles keeps the original file, and that file is
					// uploaded under its old name.
					if (currentFile.renameTo(new File(mFileNameWithoutPath
							+ newName)) == true) {
						currentFile = new File(mFileNameWithoutPath
								+ newName);
						mFiles.set(i, currentFile);
					}
				} catch (UnsupportedEncodingException e) {
					Debug.Log(e);
				}
				files.add(currentFile);
			}
		}
	}

	/**
	 * Must follow addAllFiles, which sizes oldFileNames to match mFiles. Each file is renamed back
	 * within its current parent directory.
	 */
	private void restoreFileNames() {
		for (int i = 0; i < mFiles.size(); i++) {
			File currentFile = mFiles.get(i);
			if (oldFileNames[i] != null) {
				currentFile.renameTo(new File(currentFile.getParentFile(), oldFileNames[i]));
			}
		}
	}

	/**
	 * Rebuilt on every makeDataSrc call.
	 */
	private SparseArray<Object> mDataSrc;

	/**
	 * Day-precision format for the minimum and maximum dates given to the pickers.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Data source for the form controller, keyed by view ID. issue_scale and mediation_way map to
	 * their option-set names, and the negated issue_scale ID carries the stored issue kind. With
	 * no issue, only the two option-set names are supplied. The method also writes content,
	 * urgency, attachments, organisation and serial number straight into their views.
	 */
	@SuppressLint("SimpleDateFormat")
	public SparseArray<Object> makeDataSrc() {
		mDataSrc = new SparseArray<Object>();
		mDataSrc.put(R.id.issue_scale, "事件性质");
		mDataSrc.put(R.id.mediation_way, "化解方式");
		if (mIssue != null) {
			mDataSrc.put(R.id.issue_name, mIssue.getSubject());// 事件名称
			mDataSrc.put(R.id.issue_position, mIssue.getOccurLocation());// 事发地点
			mDataSrc.put(R.id.issue_time, mIssue.getOccurDate());// 事发时间
			mDataSrc
					.put(R.id.issue_people_count, mIssue.getRelatePeopleCount());// 涉及人数（可选）
			mDataSrc.put(R.id.issue_people, mIssue.getMainCharacters());// 主要当事人

			mDataSrc.put(-R.id.issue_scale, mIssue.getIssueKind());
			mDataSrc.put(R.id.issue_important, mIssue.isImportant());
			mDataSrc.put(R.id.issue_urgency, mIssue.isEmergency());

			mContentInputView.setText(mIssue.getIssueContent());

			// Urgency codes 0, 1 and 2 map to three fixed labels; any other value hides the field.
			if (mIssue.getUrgency() == 0) {
				mUrgencyDegreeInput.setContent("平急");
			} else if (mIssue.getUrgency() == 1) {
				mUrgencyDegreeInput.setContent("紧急");
			} else if (mIssue.getUrgency() == 2) {
				mUrgencyDegreeInput.setContent("特急");
			} else {
				mUrgencyDegreeInput.setVisibility(View.GONE);
			}

			// The same attachment list is given to both the recorder view and the attachment view.
			if (issueDetailBean.getIssueAttachFiles() != null
					&& issueDetailBean.getIssueAttachFiles().size() > 0) {
				mContentInputView.convertFileToRecorder(issueDetailBean
						.getIssueAttachFiles());
				mAttachmentView.convertFileToAttachments(issueDetailBean
						.getIssueAttachFiles());
			}

			if (mAction == Action.View) {
				mAttachmentView.disableAttachmentBtns();
				mContentInputView.disableRecordBtn();
			}
			// Edit mode keeps the stored occurring organisation so that issueSubmit can resend it
			// when the current organisation's level ID is above 20.
			if (mAction == Action.Edit) {
				occurOrgId = "" + mIssue.getOccurOrg().getId();
				occurName = mIssue.getOccurOrg().getOrgName();
			}
			if (mIssue.getOccurOrg() != null) {
				occurOrg.setText(mIssue.getOccurOrg().getOrgName());
			}

			// A stored serial number is shown read-only. issueSubmit sends the stored value, not
			// the field's text.
			if (mIssue.getSerialNumber() != null) {
				serialNumber.setContent(mIssue.getSerialNumber());
				serialNumber.setVisibility(View.VISIBLE);
				serialNumber.setEnabled(false);
			}
		}

	
		return mDataSrc;
	}

	/**
	 * Single click handler for the form and for the type dialog; it switches on the clicked view's
	 * ID.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The picker's latest allowed date is today, formatted as yyyy-MM-dd.
		case R.id.issue_time: {
			String date = sDateFormat.format(new Date());
			mDatePickerWidget1.setMaxDate(date);
			mDatePickerWidget1.setPickerCaller(v).showDatePicker();
			break;
		}
		// Opens the organisation drawer; the drawer listener set in onResume fills occurOrg when
		// the drawer closes.
		case R.id.issue_org: {
			((GridActivity) getActivity()).switchLeftView();
			break;
		}
		// Add and Edit fetch the big types from the server before showing the two-field selector.
		// View shows the same layout read-only, with the names worked out in onCreate.
		case R.id.issue_type_select: {
			if (mAction == Action.Add
					|| mAction == Action.Edit) {
				HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
				new HttpSender(getActivity(), HttpFactory
				.getInstance().getHttpClient(), getActivity()
				.getString(R.string.action_get_issue_bigtype), null, null, false,
				true, new HttpCallback() {
					@Override
					public void onReceive(String result, int... tags) {
						// The response is a JSON list of NewIssueTypeDomain, kept in
						// newIssueTypeDomain for showIssueBigTypeDialog.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
								.create();
						newIssueTypeDomain = new ArrayList<NewIssueTypeDomain>();
						newIssueTypeDomain = gson.fromJson(result,
								new TypeToken<List<NewIssueTypeDomain>>() {
								}.getType());
						showIssueTypeSlectDialog();
					}

					@Override
					public void onFail(String result, int... tags) {
						Utils.showTip(result, false);
					}
				}, 0));
			}
			if (mAction == Action.View) {
				View dialogView = getActivity().getLayoutInflater().inflate(
						R.layout.select_type_dialog, null);
				mBigType = (InputView) dialogView
						.findViewById(R.id.issue_bigType);
				mSmallType = (InputView) dialogView
						.findViewById(R.id.issue_smallType);
				mBigType.setText(bigtypeName);
				mSmallType.setText(smalltypeName);
				mBigType.setEnabled(false);
				mSmallType.setEnabled(false);
				new BaseDialog.Builder(getActivity())
						.setDialogContentView(dialogView).addCloseIcon()
						.setTitle(getString(R.string.select_tip))
						.show();
			}
			break;
		}
		// The mediation time limit cannot be earlier than today.
		case R.id.mediate_time: {
			String str = sDateFormat.format(new Date());
			mDatePickerWidget.setMinDate(str);
			mDatePickerWidget.setPickerCaller(v).showDatePicker();
			break;
		}

		// The chosen label is stored as text, and issueSubmit treats only one fixed label as
		// success.
		case R.id.mediation_success: {
			final String[] options = getActivity().getResources()
					.getStringArray(R.array.success_or_no);
			new BaseDialog.Builder(getActivity())
					.setTitle(getString(R.string.dialog_tip))
					.setItems(options, new OnDialogItemClickListener() {

						@Override
						public boolean onDialogItemClick(AdapterView<?> adapterView,
								View view, int position, boolean isClearPosition) {
							mMediateSuccess.setText(options[position]);
							return false;
						}
					}).show();
			break;
		}

		case R.id.mediator_phone: {
			final String[] array = getActivity().getResources().getStringArray(
					R.array.mediator_phone_type);
			new BaseDialog.Builder(getActivity())
					.setTitle(getString(R.string.dialog_tip))
					.setItems(array, new OnDialogItemClickListener() {

						@Override
						public boolean onDialogItemClick(AdapterView<?> adapterView,
								View view, int position, boolean isClearPosition) {
							// Picking the third phone type reveals the second number input, which
							// issueSubmit sends as the landline for that type.
							if (position == 2) {
								mMobile2.setVisibility(View.VISIBLE);
							}
							mMediatePhone.setText(array[position]);
							return false;
						}
					}).show();
			break;
		}
		case R.id.add_people:
			showAddPersonDialog(null);
			break;
		// issue_bigType and issue_smallType live inside the type dialog; showIssueTypeSlectDialog
		// wires them to this handler.
		case R.id.issue_bigType:
			showIssueBigTypeDialog();
			break;
		// Small types are fetched per big type, so a big type must be chosen first.
		case R.id.issue_smallType:
			if(mBigType.getContent().equals("")){
				Utils.showTip(getString(R.string.first_select_bigtype), false);
			} else {
				showSmallTypeDialog();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Party built by the current add-person dialog; a new one is created each time the dialog
	 * opens for a new party.
	 */
	private MainParties vo;

	/**
	 * Shows the party dialog. With mp, the fields are filled from it and locked, and OK and cancel
	 * are hidden. With null, it collects a new party and adds it to the grid on OK.
	 */
	private void showAddPersonDialog(final MainParties mp) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_layout_addperson, null);
		final InputView name = (InputView) view.findViewById(R.id.name);//名字
		final InputView papersType = (InputView) view.findViewById(R.id.papers_type);//证件类型
		final InputView papersNum = (InputView) view.findViewById(R.id.papers_number);//证件号码
		papersNum.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		final InputView contacts = (InputView) view.findViewById(R.id.contacts);//手机
		contacts.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		final InputView address = (InputView) view.findViewById(R.id.address);
		final Button ok = (Button) view.findViewById(R.id.ok);
		final Button cancel = (Button) view.findViewById(R.id.cancel);
		final BaseDialog.Builder dialog = new BaseDialog.Builder(getActivity())
				.addCloseIcon().setDialogContentView(view);
		
		// Separate controller for the dialog, configured under "addPerson". The positive
		// papers_type key names the certificate option set, and the negated key holds the party's
		// current type.
		ViewBehavioralController mAddPerson = new ViewBehavioralController() {

			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				SparseArray<Object> mData = new SparseArray<Object>();
				mData.put(R.id.papers_type, "证件类型");
				if(mp!=null){
					mData.put(R.id.name, mp.getPartyName());
					mData.put(-R.id.papers_type, mp.getCertifivateType());
					mData.put(R.id.papers_number,mp.getCertifivateNumber());
					mData.put(R.id.contacts, mp.getPartyLinkPattern());
					mData.put(R.id.address, mp.getPartyAddress());
				}
				
				return mData;
			}
		};
		String title = "添加当事人";

		if(mp!=null){
			name.setEnabled(false);
			papersType.setEnabled(false);
			papersNum.setEnabled(false);
			contacts.setEnabled(false);
			address.setEnabled(false);
			ok.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			title = getString(R.string.parties_detail);
		}else{
			vo = new MainParties();
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks run in order and stop at the first missing value: name, certificate
					// type, number, then contact and address. An ID-card check on the number
					// applies only when the type label is the ID-card one. A number that fails
					// that check leaves the dialog open with no further action here.
					if (name.getText().toString().trim().equals("")) {
						Utils.showTip(getString(R.string.input_name), false);
					} else if (papersType.getText().toString().trim()
							.equals("")) {
						Utils.showTip(getString(R.string.select_document_type),
								false);
					} else if (papersNum.getText().toString().trim().equals("")) {
						Utils.showTip(getString(R.string.input_idcard_number),
								false);
					} else if (!papersType.getText().toString().trim()
							.equals(getString(R.string.idcard))
							|| Utils.iDCardValidate(papersNum.getText()
									.toString())) {
						if (contacts.getText().toString().trim().equals("")) {
							Utils.showTip(
									getString(R.string.input_mobile_number),
									false);
						} else if (address.getText().toString().trim().equals("")) {
							Utils.showTip(getString(R.string.input_address),
									false);
						} else {
							vo.setPartyName(name.getText().toString());
							vo.setCertifivateNumber(papersNum.getText().toString());
							// Only the certificate type's ID is stored, taken from personId, which
							// the option listener below sets.
							PropertyDictSimple type = new PropertyDictSimple();
							type.setId(personId);
							vo.setCertifivateType(type);
							vo.setPartyAddress(address.getText().toString());
							vo.setPartyLinkPattern(contacts.getText().toString());
							showPerson(vo);
							dialog.dismiss();
						}
					}
				}
			});

			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			mAddPerson.setOnOptionClickListener(new OnOptionClickListener() {

				@Override
				public void onOptionClick(String key, int position, String id,
						String name) {
					personId = id;
				}
			});

		}
		
		
		// The config is applied after the listeners are set, in both the new-party and the
		// read-only case.
		mAddPerson.applyConfig(view, "addPerson");
		dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * Gallery results arrive as a list of paths under "return_image_path", and each path is
	 * wrapped in an AttachFile. A camera result calls addCameraFileToAttachments.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// images picked from the gallery
		if (requestCode == AttachmentView.REQUEST_CODE_IMAGE_BROWSE
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<String> pathList = data
					.getStringArrayListExtra("return_image_path");
			if (pathList != null) {
				ArrayList<AttachFile> fileList = new ArrayList<AttachFile>();
				for (String path : pathList) {
					File file = new File(path);
					AttachFile attachFile = new AttachFile();
					attachFile.setAttachFileByFile(file);
					fileList.add(attachFile);
				}
				mAttachmentView.convertFileToAttachments(fileList);
			}
		}
		// photo taken with the camera
		if (requestCode == AttachmentView.REQUEST_CODE_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			mAttachmentView.addCameraFileToAttachments();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Latest checked items per type group. checkedNumber stores them, and addToDataBase turns them
	 * into issue types.
	 */
	private ArrayList<PropertyDictSimple> mSelectedSalf;// 平安建设
	private ArrayList<PropertyDictSimple> mSelectedLive;// 民生服务
	private ArrayList<PropertyDictSimple> mSelectedDisupte;// 矛盾纠纷
	private LinearLayout layout_mediation_organization;

	private SettingCheckView scv;
	private EditText mMobile1;
	private EditText mMobile2;

	/**
	 * Acts only in Add and Edit. A dispute selection count above zero turns mediation on and shows
	 * the party grid. Zero turns mediation off, clears the time limit and shows the free-text
	 * people field. Each group's checked items are kept for drafts.
	 */
	@Override
	public void checkedNumber(int number, ControllerCore.ViewAttribute config,
			ArrayList<PropertyDictSimple> mSelectedData) {
		if (clickAble()) {
			if (config.key.equals("issue_dispute")) {
				if (number > 0) {
					layout_mediate.setVisibility(View.VISIBLE);
					scv.setChecked(true);
					layout_addperson.setVisibility(View.VISIBLE);
					issuePerson.setVisibility(View.GONE);
					issuePerson.getEditText().getText().clear();
					mMediateTime.setVisibility(View.VISIBLE);
				} else {
					scv.setChecked(false);
					layout_mediate.setVisibility(View.GONE);
					mMediateTime.getEditText().getText().clear();
					mMediateTime.setVisibility(View.GONE);
					layout_addperson.setVisibility(View.GONE);
					issuePerson.setVisibility(View.VISIBLE);

				}
				mSelectedDisupte = mSelectedData;
			} else if (config.key.equals("issue_safe")) {
				mSelectedSalf = mSelectedData;
			} else if (config.key.equals("issue_livelihood")) {
				mSelectedLive = mSelectedData;
			}
		}
	}

	/**
	 * The grid's adapter is created when the first party is added, so mpAdapter stays null until
	 * then; issueSubmit and addToDataBase check for that.
	 */
	private void showPerson(MainParties mp) {
		if (mpAdapter == null) {
			mpAdapter = new MainPartiesAdapter(getActivity());
			mainparties.setAdapter(mpAdapter);
		}
		mpAdapter.addMainParties(mp);
	}

	private double mLatitude;
	private double mLongitude;
	private Location mLocation;

	/**
	 * Builds and sends the submit request; url is the action string resource. Checks run in this
	 * order, and a failure shows a tip and returns: special characters in the name, controller
	 * validation, organisation level, mediation fields, parties, total attachment size,
	 * description. A failed controller validation offers a draft instead.
	 */
	private void issueSubmit(int url) {
		// Starts from the values the form controller gathers from its configured views.
		Map<String, String> params = mFactory.getRequestParams();
		// The focus listener only warns, so the name is checked again here and the submit is
		// blocked.
		if (Utils.isSpecialCharacter(issueName.getContent())) {
			Utils.showTip(getString(R.string.isseuename_contain_special_characters),
					false);
			return;
		}
		// Edit identifies the issue by its ID and resends the stored serial number.
		if (mAction == Action.Edit) {
			params.put("issue.id", "" + mIssue.getId());
			params.put("issue.serialNumber", mIssue.getSerialNumber());
			String issueType = typeContent.getText().toString();
			// An unchanged summary means the user kept the stored types, so the IDs from onCreate
			// are sent; otherwise the IDs from the small-type dialog are sent.
			if(issueType.equals(defaultIssueType)){
				params.put("selectedTypes", defaultSelectedTypeId);
			} else {
				params.put("selectedTypes", selectedTypeId);
			}
		}
		
		// In Add mode, selectedTypeId is null until a small-type selection is confirmed.
		if(mAction == Action.Add){
			params.put("selectedTypes", selectedTypeId);
		} 
		
		if (mFactory.validateRequestParams(params)) {

			// When the current organisation's level ID is above 20, Add is refused with a tip and
			// Edit keeps the issue's original organisation. Otherwise the current organisation
			// from CommonVariable is sent.
			if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() > 20
					&& mAction == Action.Add) {
				Utils.showTip(getString(R.string.select_street_organization), false);
				return;
			} else if (CommonVariable.CURRENTORGLIST.getCurrentOrg()
					.getOrgLevel().getInternalId() > 20
					&& mAction == Action.Edit) {
				params.put("issue.occurOrg.id", occurOrgId);
				params.put("selectOrgName", occurName);
			} else {
				params.put("issue.occurOrg.id", ""
						+ CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
				params.put("selectOrgName", CommonVariable.CURRENTORGLIST
						.getCurrentOrg().getOrgName());
			}

		
			// 是否调解（可选），选中的时候提交
				if (scv.isChecked() && mMediateDepart.getContent().equals("")) {
					Utils.showTip(getString(R.string.select_mediation_department),
							false);
					return;
				} else if (scv.isChecked()
						&& mMediatePerson.getContent().equals("")) {
					Utils.showTip(getString(R.string.input_mediation_person), false);
					return;
				} else if (scv.isChecked()
						&& mMediateWay.getContent().equals("")) {
					Utils.showTip(getString(R.string.input_mediation_type), false);
					return;
				} else if (scv.isChecked()
						&& mMediateDescription.getContent().equals("")) {
					Utils.showTip(getString(R.string.input_mediation_situation),
							false);
					return;
				} else if (scv.isChecked()
						&& mMediatePhone.getContent().equals("")) {
					Utils.showTip(
							getString(R.string.input_mediation_person_mobile), false);
					return;
				} else if (scv.isChecked()
						&& mMediateSuccess.getContent().equals("")) {
					Utils.showTip(
							getString(R.string.input_mediation_success_or_fail), false);
					return;
				} else if (scv.isChecked() && mMediateTime.getContent().equals("")) {
					Utils.showTip(getString(R.string.input_mediation_time_limit), false);
					return;
				} else {
					// Reached only when mediation is off or every mediation field is filled. With
					// mediation on, it sends the time limit, success flag, department, person,
					// phone and description. With mediation off, it sends only
					// issue.mediate=false.
					if (scv.isChecked()) {
						params.put("issue.mediate", scv.isChecked() + "");
						params.put("issue.handleTime",
								mMediateTime.getContent());
						// handleSuccessed is true only for this exact label; any other choice
						// sends false.
						if (mMediateSuccess.getContent().equals("是")) {
							params.put("issue.handleSuccessed", String.valueOf(true));
						} else {
							params.put("issue.handleSuccessed", String.valueOf(false));
						}
						
						params.put("issue.handleOrg", mMediateDepart.getContent());
						params.put("issue.handleOwner",
								mMediatePerson.getContent());
						// The phone type decides the fields. The mobile label sends mobile1 as a
						// mobile after validation. The telephone label sends mobile1 as a
						// landline. Any other label sends mobile1 as a mobile and mobile2 as a
						// landline. A mobile that fails validation ends the submit here, and this
						// method shows no tip.
						if (mMediatePhone.getContent().equals("手机")) {
							String mobile = mMobile1.getText().toString();
							if (Utils.validateMobile(mobile)) {
								params.put("issue.handleOwnerMobile", mMobile1.getText().toString());
							} else {
								return;
							}
						} else 
							
							if (mMediatePhone.getContent().equals(
								getString(R.string.telephone))) {
							params.put("issue.handleOwnerPhone", mMobile1
									.getText().toString());
						} else {
							String mobile = mMobile1.getText().toString();
							if (Utils.validateMobile(mobile)) {
								params.put("issue.handleOwnerMobile", mMobile1.getText().toString());
							} else {
								return;
							}
							params.put("issue.handleOwnerPhone", mMobile2
									.getText().toString());
							
						}

						params.put("issue.handleSituation",
								mMediateDescription.getContent());
					} else {
						params.put("issue.mediate", scv.isChecked() + "");
					}

			}
			
			// Parties are required while the add-person layout is shown. With mediation on (a
			// dispute issue) this holds before any party has been added, too.
			if (layout_addperson.getVisibility() == View.VISIBLE
					&& (mpAdapter == null ? scv.isChecked() : mpAdapter.getMpList().size() == 0)) {
				Utils.showTip(getString(R.string.input_parties), false);
				return;
			}

			// Parties go out as indexed fields; for example, the first party's name is sent as
			// "mainParties[0].partyName".
			if (mpAdapter != null && mpAdapter.getMpList() != null) {
				for (int i = 0; i < mpAdapter.getMpList().size(); i++) {
					MainParties vo = mpAdapter.getMpList().get(i);
					params.put("mainParties[" + i + "].partyName",
							vo.getPartyName());
					params.put("mainParties[" + i + "].certifivateType.id", ""
							+ vo.getCertifivateType().getId());
					params.put("mainParties[" + i + "].certifivateNumber",
							vo.getCertifivateNumber());
					params.put("mainParties[" + i + "].partyLinkPattern",
							vo.getPartyLinkPattern());
					params.put("mainParties[" + i + "].partyAddress",
							vo.getPartyAddress());
				}
			}

			// Coordinates are sent as the text of the double fields, which is "0.0" while they
			// hold their default.
			params.put("issue.centerLat", mLatitude + "");
			params.put("issue.centerLon", mLongitude + "");
			// tempFiles receives the recorder files and the renamed attachments. From this call
			// on, the attachment files on disk carry their encoded names until restoreFileNames
			// runs.
			List<File> tempFiles = new ArrayList<File>();
			addAllFiles(tempFiles);
			// Sum of all upload sizes in bytes, accumulated into an int.
			int maxFileSize = 0;
			if (tempFiles.size() > 0) {
				for (File file : tempFiles) {
					maxFileSize += file.length();
				}
			}
			// A recording with no text still gives the issue a description, because a fixed
			// placeholder text is filled in.
			if ((mContentInputView.getRecorders().size() > 0)
					&& mContentInputView.getText().toString().trim().length() < 1) {
				mContentInputView.setText(getString(R.string.recording_attachment));
			}
			// The total is compared in bytes, so anything above exactly 8 MiB is rejected.
			if (maxFileSize > CommonConstant.MAX_UPLOAD_SIZE * 1024 * 1024) {
				Utils.showTip(getString(R.string.attachment_total_size), false);
				restoreFileNames();
				return;
			}
			// With no file at all, a non-empty description is required.
			if (tempFiles.size() < 1
					&& (mContentInputView.getText().toString().trim()
							.length() < 1)) {
				Utils.showTip(getString(R.string.input_event_description), false);
				return;
			}

			// Edit requests carry this extra flag.
			if (mAction == Action.Edit) {
				params.put("mobileAttach", "true");
			}

			params.put("issue.issueContent", mContentInputView.getText().toString().trim());
			HttpFactory
					.getDialogInstance(getActivity())
					.execRequestShowProgress(
							new HttpSender(getActivity(), HttpFactory
									.getInstance().getHttpClient(),
									getActivity().getString(url), HttpUtils
											.constructParameter(params),
									tempFiles, false, true, new HttpCallback() {

										@Override
										public void onReceive(String result,
												int... tags) {

											// Names are restored on a background thread for every
											// response, not only on success, so the local files
											// get their original names back either way. onFail
											// restores them, too.
											new Thread(new Runnable() {

												@Override
												public void run() {
													restoreFileNames();
												}
											}).start();
											// Only a body of exactly "true" counts as success. Any
											// other body leaves the form open and shows no tip.
											if (result != null
													&& result.equals("true")) {
												// A submitted draft is removed by the issue's ID,
												// and then the form is popped off the back stack.
												if (draftTitle != null
														&& !draftTitle.trim()
																.equals("")) {
													DatabaseOperate dbo = new DatabaseOperate(
															getActivity());
													dbo.deleteIssueDraft(mIssue
															.getId());
												}

												getActivity().getSupportFragmentManager().popBackStack();
											}
										}

										@Override
										public void onFail(String result,
												int... tags) {
											Utils.showTip(result, false);
											restoreFileNames();
										}
									}, 0));
				} else {
				// When controller validation fails, the user may save the current input as a draft
				// or keep editing; the negative button does nothing.
				Dialog alertDialog = new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.save_issue_draft_tip))
				.setPositiveButton(getString(R.string.save_draft),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addToDataBase();
					}
				}).setNegativeButton(getString(R.string.continue_fill_in),
				new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
				}).create();
				alertDialog.show();
			}
	}

	/**
	 * A new drawer listener is installed on each resume. When the drawer closes in Add or Edit and
	 * the current organisation's level ID is 20 or below, that organisation's name fills occurOrg.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((GridActivity) getActivity())
				.setDrawerListener(new ActionBarDrawerToggle(getActivity(),
						((GridActivity) getActivity()).getContentLayout(),
						R.drawable.login_logo, R.string.pass, R.string.cancel) {
					
					@Override
					public void onDrawerOpened(View drawerView) {
					}

					@Override
					public void onDrawerClosed(View view) {
						if (mAction == Action.Add || mAction == Action.Edit) {
							if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
									.getInternalId() <= 20) {
								occurOrg.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg()
										.getOrgName());
							}
						}
					}
				});
		super.onResume();
	}

	/** 添加到草稿箱 */
	private void addToDataBase() {

		// Saves the form as a draft. An IssueCheck holding an IssueNew, the checked types, the
		// parties and the attachments is turned into JSON with Gson and written through
		// DatabaseOperate. The form is then popped off the back stack, whether or not the write
		// reported rows.
		IssueCheck vo = new IssueCheck();
		IssueNew issue = new IssueNew();
		issue.setSubject(issueName.getEditText().getText().toString());
		issue.setOccurLocation(issuePosition.getEditText().getText().toString());
		issue.setOccurDate(mTimeView.getEditText().getText().toString());
		issue.setIssueContent(mContentInputView.getText());
		issue.setImportant((((SettingCheckView) mContentView
				.findViewById(R.id.issue_important))).isChecked());
		issue.setIsEmergency((((SettingCheckView) mContentView
				.findViewById(R.id.issue_urgency))).isChecked());
		// Each checked group becomes IssueType entries tagged with a fixed domain ID: "1" for the
		// issue_dispute group, "2" for issue_safe and "3" for issue_livelihood.
		List<IssueType> issueTypes = new ArrayList<IssueType>();
		if (mSelectedDisupte != null && mSelectedDisupte.size() > 0) {
			for (PropertyDictSimple pds : mSelectedDisupte) {
				IssueType issueType = new IssueType();
				issueType.setIndexId(pds.getInternalId());
				issueType.setId(pds.getId());
				issueType.setIssueTypeName(pds.getDisplayName());
				IssueTypeDomain itd = new IssueTypeDomain();
				itd.setId("1");
				issueType.setIssueTypeDomain(itd);
				issueTypes.add(issueType);
			}
		}

		if (mSelectedSalf != null && mSelectedSalf.size() > 0) {
			for (PropertyDictSimple pds : mSelectedSalf) {
				IssueType issueType = new IssueType();
				issueType.setIndexId(pds.getInternalId());
				issueType.setId(pds.getId());
				issueType.setIssueTypeName(pds.getDisplayName());
				IssueTypeDomain itd = new IssueTypeDomain();
				itd.setId("2");
				issueType.setIssueTypeDomain(itd);
				issueTypes.add(issueType);
			}
		}
		if (mSelectedLive != null && mSelectedLive.size() > 0) {
			for (PropertyDictSimple pds : mSelectedLive) {
				IssueType issueType = new IssueType();
				issueType.setIndexId(pds.getInternalId());
				issueType.setId(pds.getId());
				issueType.setIssueTypeName(pds.getDisplayName());
				IssueTypeDomain itd = new IssueTypeDomain();
				itd.setId("3");
				issueType.setIssueTypeDomain(itd);
				issueTypes.add(issueType);
			}
		}

		issue.setIssueTypes(issueTypes);

		// The free-text people and the issue kind are read back from the controller's request
		// params, not from the views.
		String mainPartie = mFactory.getRequestParams().get("issue.mainCharacters");
		if (mainPartie != null && mainPartie.trim().length() > 0) {
			issue.setMainCharacters(mainPartie);
		}

		// A count that fails to parse is skipped and only logged.
		if (peopleCount.getEditText().getText().toString().trim().length() > 0) {
			try {
				issue.setRelatePeopleCount(Integer.valueOf(peopleCount
						.getEditText().getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String issueKind = mFactory.getRequestParams().get("issue.issueKind.id");
		if (issueKind != null && issueKind.length() > 0) {
			PropertyDict pd = new PropertyDict();
			try {
				pd.setId(issueKind);
			} catch (Exception e) {
				e.printStackTrace();
			}
			issue.setIssueKind(pd);
		}
		// Parties are kept only while the party grid is shown.
		if (layout_addperson.getVisibility() == View.VISIBLE && mpAdapter != null
				&& mpAdapter.getMpList().size() > 0) {
			vo.setMainPartieList(mpAdapter.getMpList());
		}
		List<AttachFile> issueAttachFiles = new ArrayList<AttachFile>();
		// Picture attachments and recordings are stored together in one list.
		if (mAttachmentView.getAttachFiles() != null) {
			issueAttachFiles.addAll(mAttachmentView.getAttachFiles());
		}
		issueAttachFiles.addAll(mContentInputView.getAttachFileRecorder());
		if (issueAttachFiles.size() > 0) {
			vo.setIssueAttachFiles(issueAttachFiles);
		}
		vo.setIssueNew(issue);

		Gson gson = new Gson();
		String json = gson.toJson(vo);
		DatabaseOperate dbo = new DatabaseOperate(getActivity());
		// An issue with a non-empty ID updates that row; otherwise a new draft row is added.
		// Success tips appear only when the call reports a positive count or row ID.
		if (mIssue != null && mIssue.getId() != null
				&& !mIssue.getId().equals("")) {
			int i = dbo.updateIssueDraft(mIssue.getId(), json);
			if (i > 0) {
				Utils.showTip(getString(R.string.modify_success), false);
			}
		} else {
			long i = dbo.addIssueDraft(json);
			if (i > 0) {
				Utils.showTip(getString(R.string.save_success), false);
			}

		}
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * Called for each view the controller finds; View mode disables it.
	 */
	@Override
	public void onFound(View view, ControllerCore.ViewAttribute config) {
		if (mAction == Action.View) {
			view.setEnabled(false);
		}
	}

	/**
	 * Add and Edit are the only modes in which checkedNumber reacts.
	 */
	@Override
	public boolean clickAble() {
		return mAction == Action.Add || mAction == Action.Edit;
	}

	/**
	 * Handles delete requests from both the attachment view and the recorder view. It sends a GET
	 * with the attachment ID as a query parameter and no callback, so the result is not checked.
	 */
	@Override
	public void postDeleteRequest(String id) {
		HttpSender httpSender = new HttpSender(
				getActivity(),
				HttpFactory.getInstance().getHttpClient(),
				getString(R.string.action_issue_attachment_delete)
						+ "?attachmentId=" + id, null, null, false, false,
				null, 0);
		httpSender.accessByGet();

	}
	/**
	 * Replaces the action bar's title and home icon with the given layout, which fills the bar. It
	 * returns null and changes nothing when the host has no support action bar.
	 */
	private View setActionBarLayout(int layoutId) {
		View v = null;
		ActionBar actionBar = mBaseContext.getSupportActionBar();
		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflator = (LayoutInflater) getActivity()
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			v = inflator.inflate(layoutId, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.FILL_PARENT);
			actionBar.setCustomView(v, layout);

		}
		return v;
	}
	/**
	 * Big types from the latest fetch; mIssueTypes holds the small types from the latest big-type
	 * request.
	 */
	private List<NewIssueTypeDomain> newIssueTypeDomain;
	private List<IssueType> mIssueTypes;
	/**
	 * mBigType and mSmallType are fragment fields, so later big- and small-type choices write into
	 * the dialog that is open. OK with both fields filled writes "big-small" into typeContent, for
	 * example "X-A,B". With either field blank, it returns true and leaves the summary alone.
	 */
	private void showIssueTypeSlectDialog() {
		View dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.select_type_dialog, null);
		mBigType = (InputView) dialogView
				.findViewById(R.id.issue_bigType);

		mSmallType = (InputView) dialogView
				.findViewById(R.id.issue_smallType);
		mBigType.setOnClickListener(this);
		mSmallType.setOnClickListener(this);
		new BaseDialog.Builder(getActivity())
				.setDialogContentView(dialogView)
				.setTitle(getString(R.string.select_tip)).addCloseIcon()
				.setCancelable(true).addPositiveButton(new OnDialogButtonClickListener() {
					
					@Override
					public boolean onDialogButtonClick(View view) {
						if(TextUtils.isEmpty(mBigType.getText()) || TextUtils.isEmpty(mSmallType.getText())){
							return true;
						}
						typeContent.setText(mBigType.getText()+"-"+mSmallType.getText());
						return false;
					}
				}).addNegativeButton(new OnDialogButtonClickListener() {
					
					@Override
					public boolean onDialogButtonClick(View view) {
						return false;
					}
				}).show();
	}
	private Spinner spinner;
	private List<NewIssueTypeDomain> mIssueTypeDomains;
	/**
	 * Lists the fetched big types by name; it needs newIssueTypeDomain from the issue_type_select
	 * request.
	 */
	public void showIssueBigTypeDialog() {
		mIssueTypeDomains = new ArrayList<NewIssueTypeDomain>();
		newIssueTypeDomain.size();
		if(!mIssueTypeDomains.isEmpty()){
			mIssueTypeDomains.clear();
		}
		// mIssueTypeDomains now refers to the fetched list itself, which showSmallTypeDialog
		// searches by name.
		mIssueTypeDomains = newIssueTypeDomain;
		final String[] bigTypeName = new String[mIssueTypeDomains.size()];
		for (int j = 0; j < mIssueTypeDomains.size(); j++) {
			bigTypeName[j] = mIssueTypeDomains.get(j).getDomainName();
		}
		
		new BaseDialog.Builder(getActivity())
		.setTitle(getString(R.string.select_bigtype))
		.setItems(bigTypeName, new OnDialogItemClickListener() {
					
			@Override
			public boolean onDialogItemClick(AdapterView<?> adapterView,
					View view, int position, boolean isClearPosition) {
				
				// Changing the big type clears the small-type text and the type IDs, so a stale
				// small-type choice cannot be sent.
				String selectedBig = bigTypeName[position];
				mBigType.setText(selectedBig);
				mSmallType.setText("");
				selectedTypeId = "";
				return false;
			}
		}).show();
		
	}
	private List<String> mIssueSmallTypeName;
	private ListAdapter adapter;
	/**
	 * Looks up the chosen big type's ID by display name and requests its small types. The last
	 * match wins, and the ID is null if no name matches.
	 */
	private void showSmallTypeDialog() {
		String bigTypeId = null;
		String mBigTypeContent = null;
		for (int k = 0; k < mIssueTypeDomains.size(); k++) {
			mBigTypeContent = mBigType.getText();
			if (mBigTypeContent.equals(mIssueTypeDomains.get(k).getDomainName())) {
				bigTypeId =  mIssueTypeDomains.get(k).getId();
			}
		}
		// The big-type ID goes out as issueType.issueTypeDomain.id.
		HashMap<String, String> mParam = new HashMap<String, String>();
		mParam.put("issueType.issueTypeDomain.id", bigTypeId);
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
		new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(),
						getActivity().getString(R.string.action_get_issue_smalltype),
						HttpUtils.constructParameter(mParam), null, false, true,
						new HttpCallback() {

							@Override
							public void onReceive(String result, int... tags) {
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
								mIssueTypes = new ArrayList<IssueType>();
								mIssueTypes = gson.fromJson(result,
										new TypeToken<List<IssueType>>() {
										}.getType());
								showIssueSmallType();
							}

							@Override
							public void onFail(String result, int... tags) {
								Utils.showTip(result, false);
							}
						}, 0));
	}
	/**
	 * Builds the small-type checklist from the fetched types; creating a new ListAdapter clears
	 * the previous selection.
	 */
	public void showIssueSmallType(){
		mIssueSmallTypeName = new ArrayList<String>();
		String bigTypeText = mBigType.getText();
		if(!TextUtils.isEmpty(bigTypeText)){
			if(!mIssueSmallTypeName.isEmpty()){
				mIssueSmallTypeName.clear();
			}
			for(int j = 0; j<mIssueTypes.size(); j++){
				mIssueSmallTypeName.add(mIssueTypes.get(j).getIssueTypeName());
			}
			View smallTypeView = getActivity().getLayoutInflater().inflate(
					R.layout.issue_small_type_list, null);
			ListView smallTypeListView = (ListView) smallTypeView.findViewById(R.id.small_type_list);
			adapter = new ListAdapter(getActivity(), mIssueSmallTypeName);
			smallTypeListView.setAdapter(adapter);
			
			new BaseDialog.Builder(getActivity())
			.setTitle(getString(R.string.select_smalltype))
			.setDialogContentView(smallTypeView)
			.addPositiveButton(new OnDialogButtonClickListener() {
				
				@Override
				public boolean onDialogButtonClick(View view) {
					// With nothing checked, a toast asks for a choice and true is returned.
					if(selectedPosition.isEmpty()){
						Toast.makeText(getActivity(), getString(R.string.select_small_type), Toast.LENGTH_SHORT).show();
						return true;
					} else {
						// Drops the trailing comma, so "A,B," becomes "A,B".
						mSmallType.setText(selectedSmallType.substring(0,selectedSmallType.length()-1));
						if(selectedSmallTypeId.length()!=0){
							selectedSmallTypeId.setLength(0);
						}
						// IDs are found by name, so each fetched type whose name matches a checked
						// one adds its ID and sets the big-type ID. Example: domain 2 with A (ID
						// 5) and B (ID 7) checked gives selectedTypeId "2,5,7".
						for(int i = 0; i < selectedName.size(); i++){
							for(int j=0; j<mIssueTypes.size(); j++ ){
								if (selectedName.get(i).equals(mIssueTypes.get(j).getIssueTypeName())){
									selectedSmallTypeId.append(mIssueTypes.get(j).getId() + ",");
									selectedBigTypeId = mIssueTypes.get(j).getIssueTypeDomain().getId();
								}
							}
						}
						selectedTypeId = selectedBigTypeId+","+ selectedSmallTypeId.substring(0, selectedSmallTypeId.length()-1);
						return false;
					}
					
				}
			}).addNegativeButton(new OnDialogButtonClickListener() {
				
				@Override
				public boolean onDialogButtonClick(View view) {
					return false;
				}
			}).show();
		}
	}
	/**
	 * Checklist adapter whose check states live in the fragment's status map, keyed by position.
	 */
	class ListAdapter extends BaseAdapter {
		/**
		 * Constructing the adapter points the fragment's mContext and keyList at the given values
		 * and clears status and all the selection fields.
		 */
		public ListAdapter(FragmentActivity context, List<String> keylist) {
			mContext = context;
			keyList = keylist;
			status.clear();
			selectedPosition.clear();
			selectedName.clear();
			selectedSmallTypeBuffer.setLength(0);
		}
		
		@Override
		public int getCount() {
			return keyList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.issue_small_type_list_item, null);
			}
			TextView name = (TextView) view.findViewById(R.id.type_name);
			CheckBox ck = (CheckBox) view.findViewById(R.id.checkBox);
			// Positions not yet seen default to unchecked, so status.get never returns null for a
			// shown row.
			for (int i = 0; i < keyList.size(); i++) {
				if (!status.containsKey(i)) {
					status.put(i, false);
				}
			}
			ck.setChecked(status.get(position));
			if (keyList != null) {
				name.setText(keyList.get(position));
				// Each click toggles that position, then rebuilds selectedPosition, selectedName
				// and the comma-joined selectedSmallType from scratch over the whole status map,
				// in the map's iteration order.
				ck.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						status.put(position, !status.get(position));
						if(!selectedPosition.isEmpty()){
							selectedPosition.clear();
						}
						if(selectedSmallTypeBuffer.length()!=0){
							selectedSmallTypeBuffer.setLength(0);
						}
						
						if(!selectedName.isEmpty()){
							selectedName.clear();
						}
						Set<Entry<Integer, Boolean>> entrys = status.entrySet(); 
						for(Entry<Integer, Boolean> e: entrys) {
							if(e.getValue()){
								selectedPosition.add(e.getKey());
							}
						}
						for(int i=0;i<selectedPosition.size();i++){
							selectedSmallTypeBuffer.append(keyList.get(selectedPosition.get(i))+",");
							selectedName.add(keyList.get(selectedPosition.get(i)));
						}
						// Names are joined with a trailing comma, for example "A,B,"; the OK
						// button trims it.
						selectedSmallType = selectedSmallTypeBuffer.toString();
						
					}
				});
				
			}
			return view;
		}

	}
	/**
	 * Check states of the small-type list by position; each new ListAdapter resets them.
	 */
	private Map<Integer, Boolean> status = new HashMap();
	/**
	 * Handles the custom action-bar buttons, then hides the soft keyboard.
	 */
	private class ViewMenuClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.moodlog_icon:
				if (((GridActivity) getActivity()).mContentLayout
						.isDrawerOpen(Gravity.START)) {
					((GridActivity) getActivity()).mContentLayout
							.closeDrawer(Gravity.START);
				} else {
					((GridActivity) getActivity()).mContentLayout
							.openDrawer(Gravity.START);
				}
				break;
			// Opens IssueFlowFragment with the issue's deal logs and adds it to the back stack.
			// With no logs, it shows a tip and returns before the keyboard is hidden.
			case R.id.moodlog_processId:
				List<IssueLogNew> issueDealLogs = issueDetailBean.getIssueDealLogs();
				if (issueDealLogs != null && issueDealLogs.size() != 0) {
					FragmentTransaction fragmentTransaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					IssueFlowFragment flowFragment = new IssueFlowFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("issueDealLogs", (Serializable)issueDealLogs);
					flowFragment.setArguments(bundle);
					fragmentTransaction.replace(R.id.content_frame,
							flowFragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				} else {
					Utils.showTip("暂无流程数据", false);
					return;
				}
				break;
			// Submits with the URL that matches the mode; View has no submit.
			case R.id.moodlog_addId:
				if (Action.Add == mAction) {
					issueSubmit(R.string.action_issue_add);
				} else if (Action.Edit == mAction) {
					issueSubmit(R.string.action_issue_edit);
				}
				break;
			case R.id.moodlog_searchId:
				getActivity().finish();
				break;
			default:
				break;
			}
			Utils.hideSoftInput(mBaseContext, mContentInputView);
		}
	}
	
	
}
