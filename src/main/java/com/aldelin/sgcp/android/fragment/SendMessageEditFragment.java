/*
 * Composes a platform message as a new message, a reply or a forward, chosen by the "action"
 * argument. onCreate reads the action and source message, and onCreateView builds the action bar,
 * finds the views, then prefills them. Sending checks the form and collects attachments and
 * recordings through addAllFiles, which renames attachments to URL-encoded names. It then checks
 * the total size and posts the request, and restoreFileNames renames the files back after the
 * outcome. Receivers are picked in SelectContacterActivity under request code 100, whose result
 * fills receiverIds and the receiver text.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.SelectContacterActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessageSendType;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessageType;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessagesAttachFile;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.sound_recorder.MP3Recorder;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment itself handles clicks on the bar icons and the receiver field.
 */
public class SendMessageEditFragment extends BaseFragment implements
		View.OnClickListener {

	/** 收件人 */
	private InputView mReceiver;
	/** 回复内容 */
	private InputView mMsgContent;
	/** 消息标题 */
	private InputView mTitle;
	/** 消息内容以及语音 */
	private InputViewWithMP3Recorder mContentWithRecorder;
	/** 启动方式 */
	private Action mAction;
	/**
	 * Message being replied to or forwarded; null when the arguments carry none.
	 */
	private PlatformMessage platformMessage;
	/** 被选中的联系人 */
	private ArrayList<ContactMobileManage> mCheckedContacts;
	/**
	 * Kept, like mCheckedContacts, to pass back to the picker as the previous selection.
	 */
	private ArrayList<ContactMobileManage> mCheckedGroupContacts;
	/**
	 * Attachment files for the current send, after any renaming; index-aligned with oldFileNames.
	 */
	private ArrayList<File> mFiles = new ArrayList<File>();
	/** 图片选择 */
	private AttachmentView mAttachmentView;
	private View mContentView;
	private ImageView moodlogIconImage, moodlogCcancleImage,
			moodlogSubmitimage;
	private TextView titleTextView;
	/**
	 * Comma-separated receiver ids, sent as userReceivers for every send that is not a reply.
	 */
	private String receiverIds = "";
	/**
	 * Original names by mFiles index; entries stay null for empty files that were not renamed.
	 */
	private String[] oldFileNames;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored in the field inherited from BaseFragment.
		actionBarActivity = (AppCompatActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Both stay null without arguments; a null action takes the plain-send path
			// everywhere.
			mAction = (Action) bundle.getSerializable("action");
			platformMessage = (PlatformMessage) bundle
					.getSerializable("platformMessage");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_sendmessage, null);
		// initActionBar must run before fillData, because the reply branch of fillData uses
		// mMsgContent, which only initActionBar finds.
		initActionBar();
		initView();
		fillData();
		mTitle.setInputMaxLength(50);
		return mContentView;

	}

	private void initView() {
		mReceiver = (InputView) mContentView.findViewById(R.id.iv_receiver);
		mTitle = (InputView) mContentView.findViewById(R.id.iv_title);
		mContentWithRecorder = (InputViewWithMP3Recorder) mContentView
				.findViewById(R.id.msg_content);
		mAttachmentView = (AttachmentView) mContentView
				.findViewById(R.id.msg_attachment_view);
		mAttachmentView.setFragment(this);
		mReceiver.setOnClickListener(this);
	}

	private void initActionBar() {
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		titleTextView = (TextView) actionBarView
				.findViewById(R.id.moodlog_title);
		titleTextView.setVisibility(View.VISIBLE);
		moodlogCcancleImage = (ImageView) actionBarView
				.findViewById(R.id.moodlog_addId);
		moodlogCcancleImage.setImageResource(R.drawable.cancel);
		moodlogCcancleImage.setVisibility(View.GONE);
		moodlogSubmitimage = (ImageView) actionBarView
				.findViewById(R.id.moodlog_searchId);
		moodlogSubmitimage.setImageResource(R.drawable.sumbit);
		moodlogSubmitimage.setOnClickListener(this);
		moodlogSubmitimage.setVisibility(View.VISIBLE);

		Spinner spinner = (Spinner) actionBarView
				.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		moodlogIconImage = (ImageView) actionBarView
				.findViewById(R.id.moodlog_icon);
		moodlogIconImage.setImageResource(R.drawable.org_normal);
		moodlogIconImage.setOnClickListener(this);
		// 在这里修改主题
		if (mAction == Action.Reply) {
			titleTextView.setText(R.string.title_reply);
			mMsgContent = (InputView) mContentView
					.findViewById(R.id.reply_content);
			mMsgContent.setEnabled(false);
			mMsgContent.setVisibility(View.VISIBLE);
		} else if (mAction == Action.Forward) {
			titleTextView.setText(R.string.title_forward);
		} else {
			titleTextView.setText(R.string.txt_sendmessage);
		}
	}

	private void fillData() {
		// Reply fills the receiver from the original sender and locks that field so it cannot be
		// changed.
		if (mAction == Action.Reply && platformMessage != null) {
			mReceiver.getEditText().setText(platformMessage.getSender().getName());
			mMsgContent.getEditText().setText(platformMessage.getContent());
			mTitle.getEditText().setText(platformMessage.getTitle());
			mReceiver.setEnabled(false);
			mContentWithRecorder.setTitle(getString(R.string.reply_content));
		} else if (mAction == Action.Forward && platformMessage != null) {
			mTitle.getEditText().setText(platformMessage.getTitle());
			mContentWithRecorder.setText(platformMessage.getContent());
			// Forwarding copies each attachment's URL and name into AttachFile, and the same list
			// goes to both the image and the recorder views.
			if (platformMessage.getPmAttachFiles() != null
					&& platformMessage.getPmAttachFiles().size() > 0) {
				List<AttachFile> attachFiles = new ArrayList<AttachFile>();
				for (PlatformMessagesAttachFile file : platformMessage
						.getPmAttachFiles()) {
					AttachFile attach = new AttachFile();
					attach.setFileActualUrl(file.getFileActualUrl());
					attach.setFileName(file.getFileName());
					attachFiles.add(attach);
				}
				mAttachmentView.convertFileToAttachments(attachFiles);
				mContentWithRecorder.convertFileToRecorder(attachFiles);
			} else {
				// A forward without attachments clears both views.
				mAttachmentView.clear();
				mContentWithRecorder.clear();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items added by others before inflating the send menu.
		menu.clear();
		inflater.inflate(R.menu.menu_msg_send, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both home ids pop the back stack, and the send item does the same as the bar's submit
		// icon.
		case android.R.id.home:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.home:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.msg_menu_sumbie:
			sendMessage();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void sendMessage() {
		// Whitespace-only fields count as empty; content may be empty if at least one recording
		// exists.
		if (mReceiver.getContent().trim().equals("")) {
			Utils.showTip(getString(R.string.reciver_cannot_empty), false);
			return;
		}
		if (mTitle.getContent().trim().equals("")) {
			Utils.showTip(getString(R.string.title_cannot_empty), false);
			return;
		}
		if (mContentWithRecorder.getText().trim().equals("")
				&& mContentWithRecorder.getAttachFileRecorder().isEmpty()) {
			Utils.showTip(getString(R.string.content_cannot_empty), false);
			return;
		}
		String url = getActivity()
				.getString(R.string.action_inbox_sendmsg);
		HashMap<String, String> params = new HashMap<String, String>();
		// Title and content are sent untrimmed.
		params.put("platformMessage.title", mTitle.getContent());
		params.put("platformMessage.content",
				mContentWithRecorder.getText());
		// Forward sets these two keys, but since Forward is not Reply, the else branch below then
		// sets both to "0".
		if (mAction == Action.Forward) {
			params.put("platformMessage.messageType",
					PlatformMessageType.GENERAL_MESSAGE + "");
			params.put("platformMessage.sendType",
					PlatformMessageSendType.MANUAL_SNED + "");
		}
		// A reply goes to its own URL with the original message id and sender, and receiverIds is
		// not sent.
		if (mAction == Action.Reply) {
			params.put("platformMessage.replyMessageId", platformMessage
					.getId() + "");
			params.put("platformMessage.receiverId", platformMessage
					.getSender().getId() + "");
			params.put("platformMessage.receiverNames",
                    platformMessage.getSender().getName());
			url = getActivity().getString(
					R.string.action_inmsg_reply);
		} else {
			params.put("userReceivers", receiverIds);
			params.put("platformMessage.messageType", "0");
			params.put("platformMessage.sendType", "0");
		}
		// Collects recordings first, then the non-empty attachments, renaming those attachments on
		// disk.
		List<File> tempFiles = new ArrayList<File>();
		addAllFiles(tempFiles);
		// Sums sizes in bytes, e.g. files of 3,145,728 and 4,194,304 bytes give 7,340,032.
		int maxFileSize = 0;
		if (tempFiles.size() > 0) {
			for (File file : tempFiles) {
				maxFileSize += file.length();
			}
		}
		// The total is compared in bytes, so anything above exactly 8 MiB is rejected.
		if (maxFileSize > CommonConstant.MAX_UPLOAD_SIZE * 1024 * 1024) {
			// addAllFiles has already renamed the attachments, so they are renamed back before
			// returning.
			restoreFileNames();
			Utils.showTip(getString(R.string.attachment_total_size), false);
			return;
		} else {
			// tempFiles are uploaded with the parameters, and the callback carries the tag 0.
			HttpSender httpSender = new HttpSender(getActivity(),
					HttpFactory.getInstance().getHttpClient(), url,
					HttpUtils.constructParameter(params), tempFiles, false, true,
					new HttpCallback() {
						@Override
						public void onReceive(String result, int... tags) {
							// Renaming back runs off the main thread. The screen closes here, on
							// the main thread, unless it has already left its activity.
							new Thread(new Runnable() {

								@Override
								public void run() {
									restoreFileNames();
								}
							}).start();
							if (getActivity() != null) {
								getActivity().getSupportFragmentManager().popBackStack();
							}
						}

						@Override
						public void onFail(String result, int... tags) {
							// Failure restores names on the callback's thread and shows the
							// returned text.
							restoreFileNames();
							Utils.showTip(result, false);
						}
					}, new int[] { 0 });
			// This instance shows a progress dialog while the request runs.
			HttpFactory.getDialogInstance(getActivity())
					.execRequestShowProgress(httpSender);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moodlog_icon:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.moodlog_searchId:
			sendMessage();
			break;
		case R.id.iv_receiver:
			Intent intent = new Intent();
			// Earlier selections are handed back to the picker under these extras.
			if (mCheckedContacts != null) {
				intent.putExtra("hasSelectedContacts", mCheckedContacts);
			}
			if (mCheckedGroupContacts != null) {
				intent.putExtra("hasSelectedGroupContacts",
						mCheckedGroupContacts);
			}
			intent.setClass(getActivity(), SelectContacterActivity.class);
			// Request code 100 is matched in onActivityResult.
			startActivityForResult(intent, 100);
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择图片返回
		if (requestCode == AttachmentView.REQUEST_CODE_IMAGE_BROWSE
				&& resultCode == Activity.RESULT_OK) {

			// data is used without a null check whenever the result is RESULT_OK.
			ArrayList<String> imageList = data.getStringArrayListExtra("return_image_path");
			if (imageList != null) {
				ArrayList<AttachFile> attachList = new ArrayList<AttachFile>();
				for (String path : imageList) {
					File file = new File(path);
					AttachFile attachFile = new AttachFile();
					attachFile.setAttachFileByFile(file);
					attachList.add(attachFile);
				}
				mAttachmentView.convertFileToAttachments(attachList);
			}
		}

		// 拍照返回
		if (requestCode == AttachmentView.REQUEST_CODE_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			mAttachmentView.addCameraFileToAttachments();
		}
		// Ids and names are joined individuals first, then groups, e.g. ids 3 and 7 give "3,7,"
		// and then "3,7".
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			mCheckedContacts = (ArrayList<ContactMobileManage>) bundle
					.getSerializable("checkedList");
			mCheckedGroupContacts = (ArrayList<ContactMobileManage>) bundle
					.getSerializable("checkedGroup");
			StringBuilder sbID = new StringBuilder();
			StringBuilder sbName = new StringBuilder();
			if (mCheckedContacts != null && mCheckedContacts.size() > 0) {
				for (ContactMobileManage vo : mCheckedContacts) {
					sbID.append(vo.getId() + ",");
					sbName.append(vo.getName() + ",");
				}
			}
			if (mCheckedGroupContacts != null && mCheckedGroupContacts.size() > 0) {
				for (ContactMobileManage vo : mCheckedGroupContacts) {
					sbID.append(vo.getId() + ",");
					sbName.append(vo.getName() + ",");
				}
			}

			// Guards empty selections, which leave receiverIds and the receiver text empty.
			if (sbID.length() > 0)
				sbID.deleteCharAt(sbID.lastIndexOf(","));
			if (sbName.length() > 0)
				sbName.deleteCharAt(sbName.lastIndexOf(","));
			receiverIds = sbID.toString();
			mReceiver.getEditText().setText(sbName.toString());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void restoreFileNames() {
		// Walks mFiles with oldFileNames by index, skipping null names; a failed rename is
		// ignored.
		for (int i = 0; i < mFiles.size(); i++) {
			if (oldFileNames[i] != null) {
				mFiles.get(i).renameTo(new File(mFiles.get(i).getParentFile(), oldFileNames[i]));
			}
		}
	}

	private void addAllFiles(List<File> files) {
		// mFiles is rebuilt on each send; recordings go only into files, so they are never
		// renamed.
		mFiles.clear();
		mFiles.addAll(mAttachmentView.getAttachmentsList());
		for (MP3Recorder recorder : mContentWithRecorder.getRecorders()) {
			files.add(recorder.getmRecordFile());
		}
		// A new array each send, sized to the attachments.
		oldFileNames = new String[mFiles.size()];
		for (int i = 0; i < mFiles.size(); i++) {
			File currentFile = mFiles.get(i);
			// Zero-length attachments are neither renamed nor uploaded.
			if (currentFile.length() != 0) {
				oldFileNames[i] = currentFile.getName();
				// 上传前以URL编码的文件名重命名，发送成功后再改回原名
				try {
					// URL encoding changes, for example, "my photo.jpg" to "my+photo.jpg".
					String newName = URLEncoder.encode(currentFile.getName(),
							"utf-8");
					// Each file is renamed in its own folder, and mFiles keeps the renamed file so
					// that the success callback renames it back.
					File renamed = new File(currentFile.getParentFile(), newName);
					// If the rename fails, the file is uploaded under its original name, and
					// restoring it later renames it to that same name.
					if (currentFile.renameTo(renamed)) {
						currentFile = renamed;
						mFiles.set(i, renamed);
					}
				} catch (UnsupportedEncodingException e) {
					Debug.Log(e);
				}
				// Attachments are appended after the recordings already in files.
				files.add(currentFile);
			}
		}
	}
}
