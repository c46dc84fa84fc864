/*
 * Runs one work diary entry screen in one of three modes (add, edit or view), chosen by the Action
 * read from the fragment arguments in onAttach. onCreate builds a custom action bar, and
 * onCreateView inflates the form, sets mode-dependent defaults, then hands the layout to a
 * ViewBehavioralController that pulls prefilled values and attachments from the WorkDiary through
 * makeConvenientDataSource. Submitting collects the controller's request params, adds content,
 * organization and type, and gathers attachment and recording files. Attachment files are renamed
 * to URL-encoded names on disk for the upload and renamed back on size rejection, success or
 * failure. Back and cancel report RESULT_OK to the target fragment and pop the back stack.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.workdiary.WorkDiary;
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
import com.aldelin.sgcp.util.tvf.behavior.BehaviorOptional;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements the listener interfaces so the fragment itself receives clicks, the controller's
 * view-found callbacks and delete requests from the attachment and recorder views.
 */
public class WorkDiaryEditFragment extends Fragment implements View.OnClickListener,ViewBehavioralController.OnViewFoundListener,AttachmentView.PostDeleteRequestListener,InputViewWithMP3Recorder.PostRecorderDeleteRequestListener{

	private GridActivity mBaseContext;
	private TextView mTitleTv;
	private ImageButton mSelectOrgImgBtn;
	private ImageButton mSubmitImgBtn;
	private ImageButton mCancleImgBtn;
	private View mContentView;
	private DatePickerWidget mDatePicker;
	private InputViewWithMP3Recorder mContentInputView;
	private InputView mWorkTimeInputView;
	private InputView mWorkUserInputView;
	private InputView mWorkDiaryType;
	private String mWorkDiaryTypeId;
	/**
	 * Stays null when there are no arguments; then no mode branch matches, the submit button is
	 * shown, and clicking it submits nothing.
	 */
	private Action mAction;
	/**
	 * Must be non-null in View mode, where initView reads it directly, and in Edit mode, where
	 * submit reads its id.
	 */
	private WorkDiary mWorkDiary;
	/**
	 * Attachment files for the current submit, refilled by addAllFiles; indexes line up with
	 * oldFileNames.
	 */
	private ArrayList<File> mFiles = new ArrayList<File>();
	private AttachmentView mAttachmentView;
	private ViewBehavioralController mFactory;
	private String mFileNameWithoutPath;
	/**
	 * Original names by index of mFiles; an entry stays null for an empty file, which is neither
	 * renamed nor uploaded.
	 */
	private String[] oldFileNames;
	/**
	 * Formats today's date for the time field in Add mode as zero-padded year-month-day.
	 */
	private SimpleDateFormat mSimpleDateFormat =new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must be a GridActivity, or this cast throws ClassCastException.
		mBaseContext = (GridActivity) activity;

		Bundle bundle = getArguments();
		if (bundle != null) {
			mAction = (Action) bundle.getSerializable("action");
			mWorkDiary = (WorkDiary) bundle.getSerializable("WorkDiary");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after onAttach has set mAction, which the title and submit button visibility depend
		// on.
		initActionBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_workdiary_edit,
				container, false);
		// initView runs right after inflation because it looks up its views inside mContentView.
		initView();
		// The caller passed to the picker must be an EditText: a picked date is written into it
		// and a cancel clears it.
		mDatePicker = new DatePickerWidget(mBaseContext) {

			@Override
			public void onDatePicked(String date, View caller) {
				((EditText) caller).setText(date);
			}

			@Override
			public void onCanceled(View caller) {
				((EditText) caller).setText("");
			}
		};
		// The controller gets its prefilled values, keyed by view id, from this callback.
		mFactory = new ViewBehavioralController() {
			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				return WorkDiaryEditFragment.this.makeConvenientDataSource();
			}
		};
		mFactory.setOnViewFoundListener(this);

		mFactory.setOnOptionClickListener(mOnOptionClick);
		// Both listeners are registered before the config is applied to the layout.
		mFactory.applyConfig(mContentView, "WorkDiary");

		return mContentView;

	}

	private void initView() {

		mContentInputView = (InputViewWithMP3Recorder) mContentView
				.findViewById(R.id.input_workdiary_content);
		mWorkTimeInputView = (InputView) mContentView
				.findViewById(R.id.inputview_workdiary_time);
		mWorkUserInputView = (InputView) mContentView
				.findViewById(R.id.inputview_workdiary_person);

		mWorkDiaryType = (InputView) mContentView
				.findViewById(R.id.inputview_workdiary_type);
		mAttachmentView = (AttachmentView) mContentView
				.findViewById(R.id.work_log_attachment_view);

		mAttachmentView.setFragment(this);
		mAttachmentView.setPostDeleteRequestListener(this);
		mContentInputView.setRecorderPostDeleteRequestListener(this);

		// The type field shows the same fixed text that selectWorkDiaryType offers as its only
		// option.
		if (mAction == Action.View) {
			mWorkTimeInputView.setText(mWorkDiary.getWorkTime());
			mWorkDiaryType.setText("其他");
			
		} else if (mAction == Action.Add) {
			// Add mode starts with today's date and, when a user is logged in, that user's name.
			mWorkTimeInputView.setText(mSimpleDateFormat.format(new Date()));
			if (CommonVariable.currentUser != null)
				mWorkUserInputView
						.setText(CommonVariable.currentUser.getName());
		}else if(mAction == Action.Edit){
			mWorkDiaryType.setText("其他");
		}
		mWorkTimeInputView.setOnClickListener(this);

		mWorkDiaryType.setOnClickListener(this);
	}

	private void showAttach(List<AttachFile> attachFiles) {

		// The same list goes to both the recorder view and the attachment view; in View mode both
		// sets of buttons are disabled even when the list is empty.
		if (attachFiles != null && attachFiles.size() > 0) {
			mContentInputView.convertFileToRecorder(attachFiles);
			mAttachmentView.convertFileToAttachments(attachFiles);
		}

		if (mAction == Action.View) {
			mAttachmentView.disableAttachmentBtns();
			mContentInputView.disableRecordBtn();
		}
	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {
		// The returned view is dereferenced below, so this requires the host activity to have a
		// support action bar.
		View actionBarView = setActionBarLayout(R.layout.activity_list_fragment_actionbar);

		mTitleTv = (TextView) actionBarView
				.findViewById(R.id.tv_actionbar_title);
		// The button with the search id acts as cancel; onClick's imgbtn_actionbar_search case
		// handles it.
		mCancleImgBtn = (ImageButton) actionBarView
				.findViewById(R.id.imgbtn_actionbar_search);
		mSelectOrgImgBtn = (ImageButton) actionBarView
				.findViewById(R.id.imgbtn_actionbar_select_org);
		mSubmitImgBtn = (ImageButton) actionBarView
				.findViewById(R.id.imgbtn_actionbar_add);

		mCancleImgBtn.setImageResource(R.drawable.cancel);
		mCancleImgBtn.setOnClickListener(this);
		mSubmitImgBtn.setImageResource(R.drawable.sumbit);
		mSubmitImgBtn.setOnClickListener(this);
		if (mAction == Action.View) {
			mSubmitImgBtn.setVisibility(View.GONE);
		} else {
			mSubmitImgBtn.setVisibility(View.VISIBLE);
		}
		mTitleTv.setVisibility(View.VISIBLE);
		if (mAction == Action.Add) {
			mTitleTv.setText(getString(R.string.add_joblog));
		} else if (mAction == Action.Edit) {
			mTitleTv.setText(getString(R.string.update_joblog));
		} else if (mAction == Action.View) {
			mTitleTv.setText(getString(R.string.view_joblog));
		}
		mSelectOrgImgBtn.setImageResource(R.drawable.org_normal);
		mSelectOrgImgBtn.setOnClickListener(this);
	}

	private View setActionBarLayout(int layoutId) {
		View v = null;
		@SuppressWarnings("static-access")
		ActionBar actionBar = mBaseContext.getSupportActionBar();
		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflator = (LayoutInflater) this.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflator.inflate(layoutId, null);

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.FILL_PARENT);

			actionBar.setCustomView(v, layout);
		}
		return v;
	}

	/**
	 * Returns an empty map when there is no work diary, so Add mode fields keep what initView set;
	 * showing attachments is a side effect of the controller asking for data.
	 */
	protected SparseArray<Object> makeConvenientDataSource() {
		SparseArray<Object> data = new SparseArray<Object>();
		if (mWorkDiary != null) {

			data.put(R.id.inputview_workdiary_person,
					mWorkDiary.getWorkUserName());
			data.put(R.id.inputview_workdiary_time, mWorkDiary.getWorkTime());
			data.put(R.id.inputview_workdiary_position,
					mWorkDiary.getWorkPlace());
			data.put(R.id.input_workdiary_content, mWorkDiary.getWorkContent());
			showAttach(mWorkDiary.getWorkDiaryFiles());

		}
		return data;
	}

	/**
	 * action is the request path string for add or edit.
	 */
	private void submitWorkDiaryRequest(String action) {
		Map<String, String> params = mFactory.getRequestParams();
		// When validation fails, this method does nothing further.
		if (mFactory.validateRequestParams(params)) {
			if (mAction == Action.Edit)
				params.put("workDiary.id", mWorkDiary.getId() + "");
			if (TextUtils.isEmpty(mContentInputView.getText())) {
				Utils.showTip("请输入内容", false);
			} else {
				params.put("workDiary.workContent",
						mContentInputView.getText());
				// The organization is the one currently selected in CURRENTORGLIST.
				params.put(
						"workDiary.organization.id",
						CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()
								+ "");
				// The type id sent is this fixed constant, whatever the type field shows.
				params.put("workDiary.diaryType.id",
						"5BE38E8F926EB5D1E055000000000001");

				List<File> tempFiles = new ArrayList<File>();

				// addAllFiles renames attachment files on disk, so every path after this calls
				// restoreFileNames: size rejection, onReceive and onFail.
				addAllFiles(tempFiles);
				// Sums lengths in bytes; for example files of 3 MiB and 4 MiB give 7340032.
				int maxFileSize = 0;
				if (tempFiles.size() > 0) {
					for (File file : tempFiles) {
						maxFileSize += file.length();
					}
				}

				// The total is compared in bytes, so anything above exactly 8 MiB is rejected.
				if (maxFileSize > CommonConstant.MAX_UPLOAD_SIZE * 1024 * 1024) {
					restoreFileNames();
					Utils.showTip("附件总量不得超过8M", false);
				} else {

					HttpSender httpSender = new HttpSender(getActivity(),
							HttpFactory.getInstance().getHttpClient(), action,
							HttpUtils.constructParameter(params), tempFiles,
							false, true,
							new HttpCallback() {

								@Override
								public void onReceive(String result,
										int... tag) {
									// Names are restored before leaving so the local files keep
									// their original names.
									restoreFileNames();
									Utils.showTip("提交成功！", false);
									Utils.hideSoftInput(mBaseContext,
											mContentView);
									// On success the screen pops without calling sendResult,
									// unlike cancel and back.
									mBaseContext.getSupportFragmentManager()
											.popBackStack();

								}

								@Override
								public void onFail(String result, int... tag) {
									restoreFileNames();
									Utils.showTip(result, false);

								}
							}, -1);

					HttpFactory.getDialogInstance(getActivity())
							.execRequestShowProgress(httpSender);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_actionbar_select_org:
			GridActivity activity = (GridActivity) getActivity();
			// Toggles the navigation drawer at the start edge.
			if (activity.mContentLayout
					.isDrawerOpen(GravityCompat.START)) {
				activity.mContentLayout
						.closeDrawer(GravityCompat.START);
			} else {
				activity.mContentLayout
						.openDrawer(GravityCompat.START);
			}
			break;
		case R.id.imgbtn_actionbar_add:
			// In View mode the submit button is hidden, and a click would submit nothing anyway.
			if (mAction == Action.Add) {
				submitWorkDiaryRequest(getString(R.string.action_workdiary_add));
			} else if (mAction == Action.Edit) {
				submitWorkDiaryRequest(getString(R.string.action_workdiary_edit));
			}
			break;
		case R.id.imgbtn_actionbar_search:
			// Cancel reports RESULT_OK to the target fragment before popping.
			sendResult(Activity.RESULT_OK);
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.inputview_workdiary_type:
			selectWorkDiaryType();
			break;
		case R.id.inputview_workdiary_time:
			// The picker rejects dates after today and writes into the clicked time field.
			mDatePicker.notAllowAfterToday().setPickerCaller(v).showDatePicker();
			break;
		default:
			break;

		}
		// The keyboard is hidden after every click, including unmatched ids.
		Utils.hideSoftInput(mBaseContext, mContentInputView);
	}

	private void selectWorkDiaryType() {
		// With a single option, the clicked position is always 0.
		final String[] options = { "其他" };

		new BaseDialog.Builder(mBaseContext).setTitle("请选择")
				.setItems(options, new BaseDialog.Builder.OnDialogItemClickListener() {

					@Override
					public boolean onDialogItemClick(AdapterView<?> adapter,
							View view, int position, boolean which) {
						mWorkDiaryType.setText(options[position]);
						return false;

					}
				}).show();
	}

	@Override
	public void onFound(View view, ControllerCore.ViewAttribute config) {
		// In View mode each view the controller finds is disabled, which makes the form read-only.
		if (mAction == Action.View) {
			view.setEnabled(false);
		}
	}

	private BehaviorOptional.OnOptionClickListener mOnOptionClick = new BehaviorOptional.OnOptionClickListener() {

		@Override
		public void onOptionClick(String addressCode, int level, String id,
				String name) {

			// Stores the id only when the chosen option's name equals the setting_other string.
			if (name.equals(getString(R.string.setting_other))) {
				mWorkDiaryTypeId = id;
			}
		}
	};

	@Override
	public void onResume() {
		// Focus and the key listener are set on the root view on every resume, so the back handler
		// below receives key events.
		getFocus();
		super.onResume();
	}

	/**
	 * Calls the target fragment's onActivityResult directly with an empty intent; nothing happens
	 * when no target is set.
	 */
	public void sendResult(int reslutCode) {
		if (getTargetFragment() != null) {

			Intent i = new Intent();

			getTargetFragment().onActivityResult(getTargetRequestCode(),
					reslutCode, i);
		}
	}

	private void getFocus() {
		mContentView.setFocusableInTouchMode(true);
		mContentView.requestFocus();
		mContentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on the release of the back key and returns true to consume it.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					sendResult(Activity.RESULT_OK);
					getActivity().getSupportFragmentManager().popBackStack();
					return true;
				} else {
					return false;
				}
			}
		});
	}

	@Override
	public void postDeleteRequest(String id) {
		// The attachment id is appended as a query parameter; no params, files or callback are
		// passed, so the result is not handled.
		HttpSender httpSender = new HttpSender(
				mBaseContext,
				HttpFactory.getInstance().getHttpClient(),
				mBaseContext
						.getString(R.string.action_workdiary_deleteWorkDiaryAttachFile)
						+ "?workDiaryAttachFile.id=" + id, null, null, false,
				false, null, 0);
		HttpFactory.getInstance().execRequest(httpSender);
		
	}
	/**
	 * Edit mode takes the attachment view's update list and the recorder update list; Add mode
	 * takes the full lists; any other mode leaves both empty. Recording files go into files as
	 * they are, and only attachments are renamed.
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
		oldFileNames = new String[mFiles.size()];
		// 把操作后的文件添加到list中 同时做出名称编码的处理
		for (int i = 0; i < mFiles.size(); i++) {
			File currentFile = mFiles.get(i);
			// Zero-length files are skipped: not renamed, not uploaded, and their oldFileNames
			// slot stays null.
			if (currentFile.length() != 0) {
				oldFileNames[i] = currentFile.getName();
				// The directory is taken from each file, so the rename keeps it in its own folder.
				mFileNameWithoutPath = currentFile.getPath().substring(0,
						currentFile.getPath().length()
								- currentFile.getName().length());
				try {
					// Standard URL encoding, e.g. "a b.jpg" becomes "a+b.jpg".
					String newName = URLEncoder.encode(currentFile.getName(),
							"utf-8");
					// If the rename fails, the file is uploaded under its original name.
					if (currentFile.renameTo(new File(mFileNameWithoutPath
							+ newName))) {
						currentFile = new File(mFileNameWithoutPath + newName);
					}
				} catch (UnsupportedEncodingException e) {
					Debug.Log(e);
				}
				// The renamed File is uploaded when the rename succeeded, the original otherwise.
				files.add(currentFile);
			}
		}
	}

	private void restoreFileNames() {
		// mFiles still holds the original-name File objects, because only the local currentFile
		// was replaced, so the encoded path is rebuilt from the parent and the encoded old name,
		// then renamed back.
		for (int i = 0; i < mFiles.size(); i++) {
			if (oldFileNames[i] != null) {
				File original = mFiles.get(i);
				try {
					File renamed = new File(original.getParentFile(),
							URLEncoder.encode(oldFileNames[i], "utf-8"));
					// When encoding leaves a name unchanged, e.g. "photo.jpg", both paths are
					// equal and no rename is attempted.
					if (!renamed.equals(original)) {
						renamed.renameTo(original);
					}
				} catch (UnsupportedEncodingException e) {
					Debug.Log(e);
				}
			}
		}
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// images returned by the image selector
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

		// Calls super after handling both image and camera results.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
