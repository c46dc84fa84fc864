/*
 * Shows a form for adding, viewing or editing a service record, with the mode taken from the
 * "action" argument and any existing record from "serviceRecord". During onCreateView, initView
 * wires the field views and a ViewBehavioralController whose data source is makeDataSrc.
 * makeDataSrc also seeds the member and object selections, attachments, recordings and content
 * text from the loaded record. The chosen team members and service objects are kept as
 * comma-joined "id-name-x" strings that the add and update requests send with the controller's
 * validated params. Those requests also upload recordings and attachment files, the attachments
 * first copied into the cache under URL-encoded names. A successful response pops the fragment off
 * the back stack.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.AutoCompleteData;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.ServiceObjectPopulationVo;
import com.aldelin.sgcp.bean.ServiceRecordAttachment;
import com.aldelin.sgcp.bean.ServiceRecordRelyMember;
import com.aldelin.sgcp.bean.ServiceRecordRelyObject;
import com.aldelin.sgcp.bean.moodlog.ServiceRecordVo;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.sound_recorder.MP3Recorder;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialogWindow;
import com.aldelin.sgcp.widget.dialog.SelectObjectsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The single postDeleteRequest method is registered as the delete callback on both the attachment
 * view and the recorder input view, so deleting either kind of stored file sends the same server
 * request.
 */
public class ServiceRecordEditFragment extends Fragment implements View.OnClickListener,
		ViewBehavioralController.OnViewFoundListener, AttachmentView.PostDeleteRequestListener,
		InputViewWithMP3Recorder.PostRecorderDeleteRequestListener {

	/**
	 * Mode read from the arguments. It is null when no arguments were given, and then no title
	 * branch matches and neither submit path runs.
	 */
	private Action mAction;
	private ActionBar mActionBar;
	private GridActivity mBaseContext;
	private View mContentView;
	private InputView mTimeView;
	private InputView mSearchTeam;
	private InputView mSearchServiceObject;
	private InputViewWithMP3Recorder mContentInputView;

	private DatePickerWidget mDatePickerWidget;
	private ViewBehavioralController mFactory;
	/**
	 * Rebuilt on every makeDataSrc call, keyed by field view id.
	 */
	private SparseArray<Object> mDataSrc;
	/**
	 * Null unless passed in. updateServiceRecordRequest reads its id and team id, so Edit mode
	 * needs it.
	 */
	private ServiceRecordVo mServiceRecord;

	private ServiceTeamAdapter mServiceTeamAdapter;

	/**
	 * Last page parsed from a team search response.
	 */
	private GridPage<AutoCompleteData> mMembers;
	private GridPage<ServiceObjectPopulationVo> mServiceObjects;
	/**
	 * Selected team members keyed by their row position in mMembersList as a string. The adapter
	 * toggles entries, and the dialog's dismiss listener turns them into mSelectMembers. The keys
	 * are positions, so they are cleared whenever a search replaces the list.
	 */
	private Map<String, AutoCompleteData> mSelectedDate;
	/**
	 * Rows shown in the team dialog: first the record's existing members, later the search
	 * results. The adapter holds this same list object.
	 */
	private List<AutoCompleteData> mMembersList;
	/**
	 * Currently selected service objects. They are handed to SelectObjectsDialog as its starting
	 * selection and replaced when it completes.
	 */
	private List<Object> mObjectsList;

	/**
	 * Comma-joined "memberId-name-teamId" values, sent as serviceRecord.serviceMembers.
	 */
	private String mSelectMembers = "";
	/**
	 * Comma-joined "objectId-name-type" values, sent as serviceRecord.serviceObjects.
	 */
	private String mSelectObject = "";
	/**
	 * Team of the selected members, sent only by the add request. It stays "" until the team
	 * dialog has been dismissed with a selection.
	 */
	private String mSelectTeamId = "";
	private String mSelectTeamName = "";

	private TextView titleTextView;
	private ImageButton submitImgBtn;
	private ImageButton processImgBtn;
	private ImageButton cancleImgBtn;
	private Spinner spinner;

	private AttachmentView mAttachmentView;
	/**
	 * Names of the gathered attachment files, indexed like mFiles. A slot stays null for a
	 * zero-length file.
	 */
	private String[] oldFileNames;
	private ArrayList<File> mFiles = new ArrayList<File>();
	/**
	 * Directory part of the first non-empty attachment's path, including the trailing separator.
	 * It is never reset, so it keeps the first value it was given.
	 */
	private String mFileNameWithoutPath;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GridActivity, otherwise this cast throws ClassCastException.
		mBaseContext = (GridActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These collections must exist before onCreateView, because makeDataSrc, reached from
		// initView, appends to them.
		mSelectedDate = new HashMap<String, AutoCompleteData>();
		mMembersList = new ArrayList<AutoCompleteData>();
		mObjectsList = new ArrayList<Object>();
		Bundle bundle = getArguments();
		if (bundle != null) {
			mAction = (Action) bundle.getSerializable("action");
			mServiceRecord = (ServiceRecordVo) bundle.getSerializable("serviceRecord");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_service_record_edit, null);
		initView();
		initActionBar();
		return mContentView;
	}

	private void initView() {
		mTimeView = (InputView) mContentView.findViewById(R.id.service_record_time);
		mSearchTeam = (InputView) mContentView.findViewById(R.id.service_record_members);
		mSearchServiceObject = (InputView) mContentView.findViewById(R.id.service_record_objects);
		mContentInputView = (InputViewWithMP3Recorder) mContentView.findViewById(R.id.service_record);
		mContentInputView.setRecorderPostDeleteRequestListener(this); // Sound record file delete call back.

		mAttachmentView = (AttachmentView) mContentView.findViewById(R.id.service_attachment_view);
		mAttachmentView.setFragment(this);
		mAttachmentView.setPostDeleteRequestListener(this); // Attachment delete call back.

		mTimeView.setOnClickListener(this);
		mSearchTeam.setOnClickListener(this);
		mSearchServiceObject.setOnClickListener(this);
		// Writes the picked date into the calling view and clears it on cancel. The caller is cast
		// to EditText, so only EditText-based views may be passed as the caller.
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
		// The anonymous subclass supplies makeDataSrc as the controller's data source. The
		// listener is attached before applyConfig runs with the "ServiceRecord" config, so onFound
		// is in place for the views it reports.
		mFactory = new ViewBehavioralController() {
			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				return makeDataSrc();
			}
		};
		mFactory.setOnViewFoundListener(this);
		mFactory.applyConfig(mContentView, "ServiceRecord");
	}

	private void initActionBar() {

		// The host needs a support action bar, because the returned view is used here without a
		// null check.
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);

		titleTextView = (TextView) actionBarView.findViewById(R.id.moodlog_title);
		titleTextView.setVisibility(View.VISIBLE);

		// The "add" slot of the shared action-bar layout serves as submit and the "search" slot as
		// cancel. ViewMenuClickListener dispatches on these ids.
		submitImgBtn = (ImageButton) actionBarView.findViewById(R.id.moodlog_addId);
		submitImgBtn.setImageResource(R.drawable.sumbit);
		submitImgBtn.setOnClickListener(new ViewMenuClickListener());
		processImgBtn = (ImageButton) actionBarView.findViewById(R.id.moodlog_processId);
		// The process button, spinner and icon are hidden. The icon still gets a listener that
		// toggles the drawer.
		processImgBtn.setVisibility(View.GONE);
		processImgBtn.setOnClickListener(new ViewMenuClickListener());
		cancleImgBtn = (ImageButton) actionBarView.findViewById(R.id.moodlog_searchId);
		cancleImgBtn.setOnClickListener(new ViewMenuClickListener());
		cancleImgBtn.setImageResource(R.drawable.cancel);
		spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		ImageView iconImg = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
		iconImg.setImageResource(R.drawable.org_normal);
		iconImg.setVisibility(View.GONE);
		iconImg.setOnClickListener(new ViewMenuClickListener());

		// Add and Edit keep the submit button with their own titles. View hides it, so nothing can
		// be submitted from a read-only record.
		if (mAction == Action.Add) {
			titleTextView.setText(R.string.add_service_record);
		}
		if (mAction == Action.View) {
			titleTextView.setText(R.string.view_service_record);
			submitImgBtn.setVisibility(View.GONE);
		}
		if (mAction == Action.Edit) {
			titleTextView.setText(R.string.update_service_record);
		}
	}

	/**
	 * Blanks the title, hides the home icon and installs the inflated layout as a custom view
	 * filling the bar. It returns null when there is no support action bar.
	 */
	private View setActionBarLayout(int layoutId) {
		View v = null;
		ActionBar actionBar = mBaseContext.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this.getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = inflator.inflate(layoutId, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops any items already in the menu before the mode-specific menu is
		// inflated. A null action inflates nothing.
		menu.clear();
		if (mAction == Action.View) {
			inflater.inflate(R.menu.fragment_servicerecord_detail, menu);
		} else if (mAction == Action.Add) {
			inflater.inflate(R.menu.menu_issue_add, menu);
		} else if (mAction == Action.Edit) {
			inflater.inflate(R.menu.menu_issue_edit, menu);
		}

	}

	/**
	 * Takes the controller's params and stops silently if validation fails. It then adds the
	 * organisation, record id, member and object strings, team id and content. The post goes out
	 * only if there is at least one file or non-blank content. Unlike the add path, there is no
	 * size check here.
	 */
	private void updateServiceRecordRequest() {
		final Map<String, String> paramsEdit = mFactory.getRequestParams();
		if (mFactory.validateRequestParams(paramsEdit)) {
			paramsEdit.put("serviceRecord.organization.id", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()
					+ "");
			paramsEdit.put("serviceRecord.id", mServiceRecord.getId() + "");
			paramsEdit.put("serviceRecord.serviceMembers", mSelectMembers);
			paramsEdit.put("serviceRecord.serviceObjects", mSelectObject);
			// The team comes from the loaded record, not from mSelectTeamId, so picking members in
			// the dialog does not change the record's team on update.
			paramsEdit.put("serviceRecord.teamId", mServiceRecord.getTeamId() + "");

			paramsEdit.put("serviceRecord.serviceContent", mContentInputView.getText().toString());

			List<File> tempFiles = new ArrayList<File>();
			addAllFiles(tempFiles);
			// Example: no files and content "   " trims to length 0, so the tip shows and nothing
			// is sent.
			if (tempFiles.size() < 1 && mContentInputView.getText().toString().trim().length() < 1) {
				Utils.showTip(getString(R.string.input_service_content), false);
			} else {
				paramsEdit.put("serviceRecord.serviceContent", mContentInputView.getText().toString());
				// The gathered files travel with the params in one request. onReceive leaves the
				// screen and onFail shows the returned text.
				HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
						new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getActivity()
								.getString(R.string.action_service_record_edit), HttpUtils
								.constructParameter(paramsEdit), tempFiles, false, true, new HttpCallback() {

							@Override
							public void onReceive(String result, int... tags) {
								getActivity().getSupportFragmentManager().popBackStack();
							}

							@Override
							public void onFail(String result, int... tags) {
								Utils.showTip(result, false);
							}
						}, 0));
			}
		}
	}

	/**
	 * Same flow as the update request, but without a record id or an empty-content check, and with
	 * a total attachment size limit. The team id is mSelectTeamId, which is "" if no members were
	 * chosen through the dialog.
	 */
	private void addServiceRecordRequest() {
		final Map<String, String> params = mFactory.getRequestParams();
		if (mFactory.validateRequestParams(params)) {
			params.put("serviceRecord.organization.id", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "");
			params.put("serviceRecord.serviceMembers", mSelectMembers);
			params.put("serviceRecord.serviceObjects", mSelectObject);
			params.put("serviceRecord.teamId", mSelectTeamId);

			List<File> tempFiles = new ArrayList<File>();
			addAllFiles(tempFiles);

			// Adds up the byte lengths of every file to upload: recordings, plus attachments or
			// their cache copies.
			int maxFileSize = 0;
			if (tempFiles.size() > 0) {
				for (File file : tempFiles) {
					maxFileSize = (int) (maxFileSize + file.length());
				}
			}
			// The total is compared in bytes, so anything above exactly 8 MiB is rejected.
			if (maxFileSize > CommonConstant.MAX_UPLOAD_SIZE * 1024 * 1024) {
				Utils.showTip("附件总量不得超过8M", false);
			} else {
				params.put("serviceRecord.serviceContent", mContentInputView.getText().toString());
				HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
						new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getActivity()
								.getString(R.string.action_service_record_add), HttpUtils
								.constructParameter(params), tempFiles, false, true, new HttpCallback() {

							@Override
							public void onReceive(String result, int... tags) {
								getActivity().getSupportFragmentManager().popBackStack();
							}

							@Override
							public void onFail(String result, int... tags) {
								Utils.showTip(result, false);
							}
						}, 0));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both cancel items and return just leave the screen, submit adds and edit updates. The
		// return value always comes from super.
		switch (item.getItemId()) {
			case R.id.servicerecord_menu_cancel:
			case R.id.issue_menu_cancel:
				getActivity().getSupportFragmentManager().popBackStack();
				break;

			case R.id.issue_menu_submit:
				addServiceRecordRequest();
				break;

			case R.id.issue_menu_return:
				getActivity().getSupportFragmentManager().popBackStack();
				break;

			case R.id.issue_menu_edit:
				updateServiceRecordRequest();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/***
	 * Add all files include attachments and sound, Detect if is add, or edit.
	 * @param files
	 */
	private void addAllFiles(List<File> files) {
		// Cleared on each call, so repeated submits do not pile up files. The caller's list gets
		// recordings first, unchanged, then the attachments. In View mode, or with no action,
		// nothing is added.
		mFiles.clear();

		if (mAction == Action.Edit) {
			mFiles.addAll(mAttachmentView.getAttachmentsListForUpdate());
			for (MP3Recorder recorder : mContentInputView.getRecordersForUpdate()) {
				files.add(recorder.getmRecordFile());
			}
		} else if (mAction == Action.Add) {
			mFiles.addAll(mAttachmentView.getAttachmentsList());
			for (MP3Recorder recorder : mContentInputView.getRecorders()) {
				files.add(recorder.getmRecordFile());
			}
		}
		// A zero-length file is skipped: it is not uploaded and its name slot stays null.
		// File.length() also returns 0 for a missing file.
		oldFileNames = new String[mFiles.size()];
		for (int i = 0; i < mFiles.size(); i++) {
			File currentFile = mFiles.get(i);
			if (currentFile.length() == 0)
				continue;
			oldFileNames[i] = currentFile.getName();
			// The directory prefix is taken once, from the first non-empty attachment.
			if (mFileNameWithoutPath == null) {
				// Example: for path /x/y/pic.jpg with name pic.jpg, this keeps /x/y/.
				mFileNameWithoutPath = currentFile.getPath().substring(0,
						currentFile.getPath().length() - currentFile.getName().length());
			}
			try {
				// The file is copied into the cache under its UTF-8 URL-encoded name before upload,
				// leaving the original untouched. If the copy fails, the file is uploaded under its
				// original name.
				String newName = URLEncoder.encode(currentFile.getName(), "utf-8");
				// Each attachment gets its own cache subdirectory named after its index, so two
				// attachments with the same name do not overwrite each other. Index 2 goes into
				// cacheDir/2/, and a later submit reuses the same slot.
				File encodedDir = new File(getActivity().getCacheDir(), String.valueOf(i));
				encodedDir.mkdirs();
				File encodedFile = new File(encodedDir, newName);
				if (copyFile(currentFile, encodedFile)) {
					currentFile = encodedFile;
				}
			} catch (UnsupportedEncodingException e) {
				Debug.Log(e);
			}
			files.add(currentFile);
		}
	}

	/**
	 * Streams src into dst in 8192-byte chunks. It returns true only after every chunk is written
	 * and false on any IOException, after which dst may be partly written. The two streams are
	 * closed in separate try blocks, so a failure closing one still closes the other, and close
	 * errors do not change the result.
	 */
	private static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps field view ids to initial values from the loaded record, or returns an empty map when
	 * there is none. Along the way it fills the selection state, loads stored files into the
	 * recorder and attachment views, locks them in View mode and sets the content text. The member
	 * and object helpers append to the lists and strings rather than resetting them.
	 */
	public SparseArray<Object> makeDataSrc() {
		mDataSrc = new SparseArray<Object>();
		if (mServiceRecord != null) {
			mDataSrc.put(R.id.service_record_time, mServiceRecord.getOccurDate());
			mDataSrc.put(R.id.service_record_position, mServiceRecord.getOccurPlace());
			mDataSrc.put(R.id.service_record_members, mServiceRecord.getServiceMembers());
			mDataSrc.put(R.id.service_record_objects, mServiceRecord.getServiceObjects());
			// Set before makeMembersList, which uses it as each member's description.
			mSelectTeamName = mServiceRecord.getTeamName();
			makeMembersList(mServiceRecord.getMembers());
			makeObjectsList(mServiceRecord.getObjects());
			List<AttachFile> attachs = new ArrayList<AttachFile>();
			if (mServiceRecord.getServiceRecordAttachments() != null
					&& mServiceRecord.getServiceRecordAttachments().size() > 0) {
				// The same converted list goes to both the recorder view and the attachment view.
				convertPeopleLogFileToAtttachFiles(mServiceRecord.getServiceRecordAttachments(), attachs);
				mContentInputView.convertFileToRecorder(attachs);
				mAttachmentView.convertFileToAttachments(attachs);
			}
			if (mAction == Action.View) {
				mAttachmentView.disableAttachmentBtns();
				mContentInputView.disableRecordBtn();
			}
			mContentInputView.setText(mServiceRecord.getServiceContent());
		}
		return mDataSrc;
	}

	/**
	 * Copies the name, URL and id (as a string) of each server attachment into a fresh AttachFile.
	 * The output list is cleared first.
	 */
	private void convertPeopleLogFileToAtttachFiles(List<ServiceRecordAttachment> files, List<AttachFile> attachs) {
		attachs.clear();
		for (ServiceRecordAttachment file : files) {
			AttachFile attach = new AttachFile();
			attach.setFileName(file.getFileName());
			attach.setFileActualUrl(file.getFileActualUrl());
			attach.setId(file.getId() + "");
			attachs.add(attach);
		}
	}

	/**
	 * Turns the record's members into dialog rows that start out selected under the keys "0", "1",
	 * and so on. It also appends their values to mSelectMembers with a comma after every entry but
	 * the last. Example: members (12, A, team 3) and (15, B, team 3) give "12-A-3,15-B-3".
	 */
	public void makeMembersList(List<ServiceRecordRelyMember> membersList) {
		AutoCompleteData member;
		for (int i = 0; i < membersList.size(); i++) {
			member = new AutoCompleteData();
			member.setLabel(membersList.get(i).getMemberName());
			member.setDesc(mSelectTeamName);
			String value = membersList.get(i).getMemberId() + "-" + membersList.get(i).getMemberName() + "-"
					+ membersList.get(i).getTeamId();
			member.setValue(value);
			mSelectedDate.put(i + "", member);
			mMembersList.add(member);
			if (i != membersList.size() - 1) {
				mSelectMembers = mSelectMembers + value + ",";
			} else {
				mSelectMembers = mSelectMembers + value;
			}

		}
	}

	/**
	 * Turns the record's objects into the initial object selection and appends
	 * "objectId-name-type" values to mSelectObject, comma-separated and with no trailing comma. An
	 * empty list leaves both unchanged.
	 */
	public void makeObjectsList(List<ServiceRecordRelyObject> objectsList) {
		ServiceObjectPopulationVo object;
		for (int i = 0; i < objectsList.size(); i++) {
			object = new ServiceObjectPopulationVo();
			object.setId(objectsList.get(i).getId());
			object.setObjectId(objectsList.get(i).getObjectId());
			object.setName(objectsList.get(i).getObjectName());
			object.setIdCardNo(objectsList.get(i).getObjectName());
			object.setObjectType(objectsList.get(i).getObjectType());
			String value = objectsList.get(i).getObjectId() + "-" + objectsList.get(i).getObjectName() + "-"
					+ objectsList.get(i).getObjectType();
			mObjectsList.add(object);
			if (i != objectsList.size() - 1) {
				mSelectObject = mSelectObject + value + ",";
			} else {
				mSelectObject = mSelectObject + value;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.service_record_time:
				// Caps the picker at today's date, formatted yyyy-MM-dd, so the occurrence date
				// cannot be in the future.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String date = sDateFormat.format(new Date());
				mDatePickerWidget.setMaxDate(date);
				mDatePickerWidget.setPickerCaller(v).showDatePicker();
				break;
			case R.id.service_record_members:
				showSearchTeamDialog();
				break;
			case R.id.service_record_objects:
				showSearchObjectDialog();
				break;
		}
	}

	/**
	 * Opens the object picker on the current selection. On completion it rebuilds mObjectsList,
	 * mSelectObject and the displayed names in the map's iteration order. Every item except the
	 * last gets a trailing comma, and an empty selection yields empty strings.
	 */
	public void showSearchObjectDialog() {
		SelectObjectsDialog mSelectObjectsDialog = new SelectObjectsDialog(getActivity(), mObjectsList);
		mSelectObjectsDialog.setSelectPersonsListener(new SelectObjectsDialog.SelectPersonsListener() {
			@Override
			public void selectCompletely(Map<String, Object> mSelectedDate) {
				mObjectsList.clear();
				String names = "";
				mSelectObject = "";
				Iterator<Object> iter = mSelectedDate.values().iterator();
				while (iter.hasNext()) {
					ServiceObjectPopulationVo selectedData = (ServiceObjectPopulationVo) iter.next();
					if (iter.hasNext()) {
						names = names + selectedData.getName() + ",";
						mSelectObject = mSelectObject + selectedData.getObjectId().toString() + "-"
								+ selectedData.getName() + "-" + selectedData.getObjectType() + ",";
					} else {
						names = names + selectedData.getName();
						mSelectObject = mSelectObject + selectedData.getObjectId().toString() + "-"
								+ selectedData.getName() + "-" + selectedData.getObjectType();
					}
					mObjectsList.add(selectedData);
				}
				mSearchServiceObject.setText(names);
			}
		});
		mSelectObjectsDialog.showDialog();
	}

	/**
	 * Builds the team dialog over mMembersList. Tapping a row toggles it in mSelectedDate, and the
	 * search button replaces the rows with server results. Selections take effect only on dismiss,
	 * which rewrites mSelectMembers, mSelectTeamId and the field text.
	 */
	public void showSearchTeamDialog() {
		mMembers = new GridPage<AutoCompleteData>();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout_search_service_team, null);
		final EditText text = (EditText) view.findViewById(R.id.text);
		Button search = (Button) view.findViewById(R.id.search);
		ListView memberList = (ListView) view.findViewById(R.id.service_members);
		mServiceTeamAdapter = new ServiceTeamAdapter(getActivity(), mMembersList);
		memberList.setAdapter(mServiceTeamAdapter);
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				mServiceTeamAdapter.setSelectedData(position);
				mServiceTeamAdapter.notifyDataSetInvalidated();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("serviceTeamMemberVo.org.id", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "");
				// Appending "" turns the Editable into its string.
				params.put("serviceTeamMemberVo.nameKey", text.getText() + "");
				HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
						new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getActivity()
								.getString(R.string.action_service_search_team), HttpUtils
								.constructParameter(params), null, false, true, new HttpCallback() {

							@Override
							public void onReceive(String result, int... tags) {
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
								mMembersList.clear();
								// The old selections are keyed by positions in the list being
								// replaced, so they are dropped. If parsing fails, the list stays
								// empty.
								mServiceTeamAdapter.initSelectedData();
								try {
									mMembers = gson.fromJson(result, new TypeToken<GridPage<AutoCompleteData>>() {}
											.getType());
									mMembersList.addAll(mMembers.getRows());
								} catch (Exception e) {
									e.printStackTrace();
								}
								mServiceTeamAdapter.notifyDataSetInvalidated();
							}

							@Override
							public void onFail(String result, int... tags) {
								Utils.showTip(result, false);
							}
						}, 0));
			}
		});
		BaseDialogWindow dialog = new BaseDialog.Builder(getActivity()).addCloseIcon().setDialogContentView(view)
				.setTitle(R.string.service_team).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				String names = "";
				mSelectMembers = "";
				// An empty selection leaves mSelectTeamId as "".
				mSelectTeamId = "";
				Iterator<AutoCompleteData> iter = mSelectedDate.values().iterator();
				while (iter.hasNext()) {
					AutoCompleteData selectedData = iter.next();
					if (iter.hasNext()) {
						names = names + selectedData.getLabel() + ",";
						mSelectMembers = mSelectMembers + selectedData.getValue() + ",";
					} else {
						names = names + selectedData.getLabel();
						mSelectMembers = mSelectMembers + selectedData.getValue();
						// All selected members share one team, because isSameTeam guards
						// additions, so the last entry gives the team id.
						mSelectTeamId = selectedData.getTeamId();
					}
				}
				mSearchTeam.setText(names);
			}
		});
		dialog.show();
	}

	@Override
	public void onFound(View view, ControllerCore.ViewAttribute config) {
		// Each field the controller reports is disabled in View mode, which makes the whole form
		// read-only.
		if (mAction == Action.View)
			view.setEnabled(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery results arrive as a path list under "return_image_path", and each path is
		// wrapped as an AttachFile. Camera results are picked up by the attachment view itself.
		// Other request codes fall through to super only.
		if (requestCode == AttachmentView.REQUEST_CODE_IMAGE_BROWSE) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> pathList = data.getStringArrayListExtra("return_image_path");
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
		}

		if (requestCode == AttachmentView.REQUEST_CODE_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				mAttachmentView.addCameraFileToAttachments();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void postDeleteRequest(String id) {
		// Sends a GET to the attachment delete endpoint with the id as attachmentId. No callback
		// is given, so the outcome is not reported.
		HttpSender httpSender = new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getString(R.string.action_servicerecord_attachment_delete)
				+ "?attachmentId=" + id, null, null, false, false, null, 0);
		httpSender.accessByGet();
	}

	/**
	 * Lists team search rows. It keeps no selection state of its own and instead reads and writes
	 * the fragment's mSelectedDate, keyed by row position.
	 */
	private class ServiceTeamAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private List<AutoCompleteData> mList;

		public ServiceTeamAdapter(Context context, List<AutoCompleteData> value) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mList = value;
		}

		public void initSelectedData() {
			if (!mSelectedDate.isEmpty())
				mSelectedDate.clear();
		}

		/**
		 * Toggles the row at this position. Example: with row 0 (team 3) selected, tapping row 2
		 * of team 5 shows a tip and adds nothing, while tapping row 0 again removes it.
		 */
		public void setSelectedData(int position) {
			if (mSelectedDate.containsKey(position + "")) {
				mSelectedDate.remove(position + "");
			} else if (isSameTeam(mList.get(position))) {
				mSelectedDate.put(position + "", mList.get(position));
			}
		}

		/**
		 * Compares the candidate's team with any one selected member, since all of them share a
		 * team. TextUtils.equals treats two nulls as equal. It shows a tip whenever it returns
		 * false.
		 */
		public boolean isSameTeam(AutoCompleteData data) {
			boolean same = true;
			if (!mSelectedDate.isEmpty()) {
				Iterator<AutoCompleteData> iter = mSelectedDate.values().iterator();
				AutoCompleteData selectedData = iter.next();
				if (!TextUtils.equals(data.getTeamId(), selectedData.getTeamId())) {
					Utils.showTip(R.string.service_record_wrong, false);
					same = false;
				}
			}
			return same;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through ViewHolder. Selected rows are drawn green and all others
		 * black.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dialog_layout_search_service_team_item, null);
				holder = new ViewHolder();
				holder.mMemberName = (TextView) convertView.findViewById(R.id.search_member_name);
				holder.mTeamName = (TextView) convertView.findViewById(R.id.search_team_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mMemberName.setText(mList.get(position).getLabel());
			holder.mTeamName.setText(mList.get(position).getDesc());
			if (mSelectedDate.containsKey(position + "")) {
				holder.mMemberName.setTextColor(getActivity().getResources().getColor(R.color.Green));
				holder.mTeamName.setTextColor(getActivity().getResources().getColor(R.color.Green));
			} else {
				holder.mMemberName.setTextColor(getActivity().getResources().getColor(R.color.Black));
				holder.mTeamName.setTextColor(getActivity().getResources().getColor(R.color.Black));
			}
			return convertView;
		}

		private class ViewHolder {
			TextView mMemberName;
			TextView mTeamName;
		}
	}

	/**
	 * Routes the custom action-bar buttons. Cancel leaves the screen, submit runs add or update by
	 * mode and does nothing in View, and the icon toggles the host's start drawer. After any click
	 * the soft keyboard is hidden.
	 */
	private class ViewMenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.moodlog_searchId:
					getActivity().getSupportFragmentManager().popBackStack();
					break;
				case R.id.moodlog_addId:
					if (Action.Add == mAction) {
						addServiceRecordRequest();
					} else if (Action.Edit == mAction) {
						updateServiceRecordRequest();
					}
					break;
				case R.id.moodlog_icon:
					if (((GridActivity) getActivity()).mContentLayout.isDrawerOpen(Gravity.START)) {
						((GridActivity) getActivity()).mContentLayout.closeDrawer(Gravity.START);
					} else {
						((GridActivity) getActivity()).mContentLayout.openDrawer(Gravity.START);
					}
					break;
			}
			Utils.hideSoftInput(mBaseContext, mContentInputView);
		}
	}
}
