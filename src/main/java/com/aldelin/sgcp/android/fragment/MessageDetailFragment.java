/*
 * Shows one message out of a list passed in by the caller, lets the user step to the previous or
 * next entry, and offers reply, forward and delete. onCreate reads the list, the start index and
 * the inbox/outbox flag from the arguments. requestMessageDetail fetches a message by its list
 * index; a parsed reply is stored in platformMessage and platformPosition, and a what==0 message
 * to mHandle copies it into the views. Delete removes the entry on the server, then from the local
 * list, and loads a neighbouring entry or pops back when none is left.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessagesAttachFile;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageDetailFragment extends BaseFragment implements View.OnClickListener {
	private View mContentView;
	private ImageView mStar;
	private ImageView mReply;
	private ImageView mDelete;
	private ImageView mMore;
	private TextView mSender;
	private TextView mOrg;
	private TextView mType;
	private TextView mTime;
	private InputViewWithMP3Recorder mDetail;
	private TextView mTitle;
	private LinearLayout layoutBottom;
	private AttachmentView mAttach;
	/**
	 * Last message parsed from the server; null until the first response arrives, which showReply
	 * checks before reading it.
	 */
	private PlatformMessage platformMessage;
	private static Handler mHandle;
	private List<PlatformMessage> platformMessages;
	/**
	 * Index into platformMessages of the message on screen; stays -1 without arguments, and
	 * requestMessageDetail ignores negative indexes, so nothing is loaded.
	 */
	private int platformPosition = -1;
	private boolean isSender;
	private TextView txtTime;
	private PopupWindow popuWindow;

	/**
	 * Keeps the host in the inherited actionBarActivity field; a host that is not an
	 * AppCompatActivity throws ClassCastException here.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actionBarActivity = (AppCompatActivity) activity;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			platformMessages = (List<PlatformMessage>) bundle.getSerializable("platformMessages");
			// getInt returns 0 when the key is absent, so a bundle without "currentPosition" opens
			// the first entry.
			platformPosition = bundle.getInt("currentPosition");
			if (platformPosition > -1) {
				isSender = bundle.getBoolean("listType");
			}
		}
		// A Handler built with no Looper binds to the thread running onCreate, so handleMessage
		// runs there and may touch views even when the HTTP callback does not.
		mHandle = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mTitle.setText(platformMessage.getTitle());
					if (platformMessage.getSender() != null) {
						mSender.setText(platformMessage.getSender().getName());
						if (platformMessage.getSender().getOrganization() != null)
							mOrg.setText(platformMessage.getSender().getOrganization()
									.getOrgName());
						else
							mOrg.setText("");
					} else {
						mSender.setText("");
						mOrg.setText("");
					}
					// For outbox messages the sender line is replaced by the receiver names,
					// matching the "收件人:" label set in initView.
					if (isSender) {
						mSender.setText(platformMessage.getReceiverNames());
					}
					String receiverType = "";
					// Only "role", "org" and "user" get a label; any other receiver type leaves
					// the field empty.
					if ("role".equals(platformMessage.getReceiverType())) {
						receiverType = "岗位";
					} else if ("org".equals(platformMessage.getReceiverType())) {
						receiverType = "部门";
					} else if ("user".equals(platformMessage.getReceiverType())) {
						receiverType = "个人";
					}
					mType.setText(receiverType);
					if (platformMessage.getSendDate() != null)
						mTime.setText(platformMessage.getSendDate());
					else
						mTime.setText("");
					mDetail.setText(platformMessage.getContent());
					// Each attachment is copied into an AttachFile with only its URL and name, and
					// the same list feeds both the attachment view and the recorder view; without
					// attachments both are cleared so nothing from the previous message stays.
					if (platformMessage.getPmAttachFiles() != null
							&& platformMessage.getPmAttachFiles().size() > 0) {
						List<AttachFile> attachFiles = new ArrayList<AttachFile>();
						for (PlatformMessagesAttachFile file : platformMessage.getPmAttachFiles()) {
							AttachFile attach = new AttachFile();
							attach.setFileActualUrl(file.getFileActualUrl());
							attach.setFileName(file.getFileName());
							attachFiles.add(attach);
						}
						mAttach.convertFileToAttachments(attachFiles);
						mDetail.convertFileToRecorder(attachFiles);
					} else {
						mAttach.clear();
						mDetail.clear();
					}
					mAttach.disableAttachmentBtns();
					mDetail.disableRecordBtn();
				}
				super.handleMessage(msg);
			};
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The request is sent before the views exist, which is safe because results reach the
		// views only through mHandle, whose message is queued and handled after onCreateView
		// returns.
		requestMessageDetail(platformPosition);
		initView(inflater);
		// In the action bar, the up and down icons step through the list and the icon at
		// moodlog_icon pops the back stack, all through the shared listener.
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		TextView textView = (TextView) actionBarView
				.findViewById(R.id.moodlog_title);
		textView.setVisibility(View.VISIBLE);
		ImageView moodlog_cancle = (ImageView) actionBarView
				.findViewById(R.id.moodlog_addId);
		moodlog_cancle.setImageResource(R.drawable.icon_up);
		moodlog_cancle.setOnClickListener(listener);
		moodlog_cancle.setVisibility(View.VISIBLE);

		ImageView moodlog_submit = (ImageView) actionBarView
				.findViewById(R.id.moodlog_searchId);
		moodlog_submit.setImageResource(R.drawable.icon_down);
		moodlog_submit.setOnClickListener(listener);
		moodlog_submit.setVisibility(View.VISIBLE);
		Spinner spinner = (Spinner) actionBarView
				.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		ImageView moodlog_icon = (ImageView) actionBarView
				.findViewById(R.id.moodlog_icon);
		moodlog_icon.setImageResource(R.drawable.org_normal);
		moodlog_icon.setOnClickListener(listener);
		return mContentView;
	}

	private void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_receive_message_detail, null);
		mStar = (ImageView) mContentView.findViewById(R.id.img_star);
		mReply = (ImageView) mContentView.findViewById(R.id.img_reply);
		mDelete = (ImageView) mContentView.findViewById(R.id.img_delete);
		mMore = (ImageView) mContentView.findViewById(R.id.img_more);
		mSender = (TextView) mContentView.findViewById(R.id.tv_sender);
		mOrg = (TextView) mContentView.findViewById(R.id.tv_org);
		mType = (TextView) mContentView.findViewById(R.id.tv_type);
		mTime = (TextView) mContentView.findViewById(R.id.tv_time);
		txtTime = (TextView) mContentView.findViewById(R.id.txt_time);
		mDetail = (InputViewWithMP3Recorder) mContentView.findViewById(R.id.tv_detail);
		mTitle = (TextView) mContentView.findViewById(R.id.tv_title);
		mAttach = (AttachmentView) mContentView.findViewById(R.id.attachment_view);
		// isSender is already set by onCreate, so the labels reflect the list type.
		if (!isSender) {
			txtTime.setText("接收时间:");
		} else {
			txtTime.setText("发送时间:");
		}
		TextView tv = (TextView) mContentView.findViewById(R.id.detailmsg_sender);
		if (isSender) {
			tv.setText("收件人:");
		}
		layoutBottom = (LinearLayout) mContentView.findViewById(R.id.layout_bottom);
		// 设置监听
		mStar.setOnClickListener(this);
		mReply.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mMore.setOnClickListener(this);
	}

	private void requestMessageDetail(final int position) {
		if (position >= 0) {
			HashMap<String, String> params = new HashMap<String, String>();
			// The server is asked by the message id taken from the list entry, not by the index.
			params.put("platformMessage.id", "" + platformMessages.get(position).getId());
			// The inbox and outbox use different detail endpoints, chosen by isSender.
			HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
					new HttpSender(getActivity(), HttpFactory.getInstance()
							.getHttpClient(), getActivity().getString(
							isSender ? R.string.action_outmsg_detail
									: R.string.action_inmsg_detail), HttpUtils
							.constructParameter(params), null, false, true,
							new HttpCallback() {

								@Override
								public void onReceive(String result, int... tags) {
									// Dates in the response are parsed with the pattern
									// yyyy-MM-dd.
									Gson gson = new GsonBuilder().setDateFormat(
											"yyyy-MM-dd").create();
									try {
										PlatformMessage parsed = gson.fromJson(result,
												PlatformMessage.class);
										// Gson returns null for an empty body; in that case the
										// current message and index are kept.
										if (parsed != null) {
											platformMessage = parsed;
											// The index moves only after a successful parse, so a
											// failed step to the next message leaves navigation
											// where it was.
											platformPosition = position;
											mHandle.sendEmptyMessage(0);
										}
									} catch (Exception e) {
										// Parse errors are only logged; the screen keeps showing
										// the previous message.
										e.printStackTrace();
									}

								}

								@Override
								public void onFail(String result, int... tags) {
									Utils.showTip(result, false);
								}
							}, new int[]{0}));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_reply :
				showReply();
				break;


			// Deletion runs only after the user confirms in the dialog; the cancel button does
			// nothing beyond closing it.
			case R.id.img_delete :
				Dialog alertDialog = new AlertDialog.Builder(getActivity())
						.setMessage("确定删除吗？").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mAttach.clear();
										requestDelete();
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				alertDialog.show();
				break;
			default :
				break;
		}

	}

	/**
	 * 显示回复或者转发
	 */
	private void showReply() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.msg_reply_popuwindow, null);
		TextView txtReply = (TextView) view.findViewById(R.id.msg_reply);
		TextView txtForward = (TextView) view.findViewById(R.id.msg_forward);
		// A new PopupWindow is created on every call, a third of the first value from
		// Utils.getScreenInfo() wide and as tall as its content.
		popuWindow = new PopupWindow(view, Utils.getScreenInfo()[0] / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable together with setOutsideTouchable lets a tap outside the popup
		// close it.
		popuWindow.setBackgroundDrawable(new BitmapDrawable());
		popuWindow.setOutsideTouchable(true);
		if (popuWindow.isShowing()) {
			popuWindow.dismiss();
		} else {
			// Messages whose sendType is 1 cannot be replied to, so that option is removed.
			if (platformMessage != null && platformMessage.getSendType() != null
					&& platformMessage.getSendType() == 1) {
				txtReply.setVisibility(View.GONE);
			}
			popuWindow.setFocusable(true);
			int[] location = new int[2];
			mReply.getLocationOnScreen(location);
			// measure(0, 0) measures with an unspecified spec so the popup height is known before
			// it is shown; the negative y offset then lifts the popup above the anchor by its own
			// height plus the bottom bar's height.
			view.measure(0, 0);
			popuWindow.showAsDropDown(mReply, 0, -(view.getMeasuredHeight() + layoutBottom
					.getHeight()));
			txtReply.setOnClickListener(listener);
			txtForward.setOnClickListener(listener);
			// Outbox messages cannot be replied to; INVISIBLE keeps the item's space, unlike the
			// GONE used above.
			if (isSender) {
				txtReply.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Shared by the action-bar icons and the popup items.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The transaction and the edit fragment are built on every click but committed only
			// for reply and forward.
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			SendMessageEditFragment fragment = new SendMessageEditFragment();
			Bundle b = new Bundle();
			switch (v.getId()) {
				case R.id.moodlog_icon :
					getActivity().getSupportFragmentManager().popBackStack();
					break;
				case R.id.moodlog_addId :
					// Position 0 is the first message and size - 1 the last. The position changes
					// once the response is parsed.
					if (platformPosition == 0) {
						Utils.showTip("当前已经是第一封了!", false);
					} else {
						requestMessageDetail(platformPosition - 1);
					}
					break;

				case R.id.moodlog_searchId :
					// Example: with 5 entries, index 4 shows the last-message tip, while index 3
					// requests index 4.
					if (platformPosition == platformMessages.size() - 1) {
						Utils.showTip("当前已经是最后一封了!", false);
					} else {
						requestMessageDetail(platformPosition + 1);
					}
					break;
				case R.id.msg_reply :
					// 回复
					if (popuWindow.isShowing()) {
						popuWindow.dismiss();
					}
					// Reply and forward both pass the current parsed message; only the Action
					// value differs.
					b.putSerializable("action", Action.Reply);
					b.putSerializable("platformMessage", platformMessage);
					fragment.setArguments(b);
					fragmentTransaction.replace(R.id.content_frame, fragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
					break;
				case R.id.msg_forward :
					// 转发
					if (popuWindow.isShowing()) {
						popuWindow.dismiss();
					}
					b.putSerializable("action", Action.Forward);
					b.putSerializable("platformMessage", platformMessage);
					fragment.setArguments(b);
					fragmentTransaction.replace(R.id.content_frame, fragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
					break;
				default :
					break;
			}

		}
	};

	private void requestDelete() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The id key differs between outbox and inbox deletes, and the id comes from the list
		// entry at the current index.
		params.put(isSender ? "deleteIds" : "ids", ""
				+ platformMessages.get(platformPosition).getId());
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
				new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(),
						getActivity().getString(
								isSender ? R.string.action_outmsg_delete
										: R.string.action_inmsg_delete), HttpUtils
								.constructParameter(params), null, false, true,
						new HttpCallback() {

							@Override
							public void onReceive(String result, int... tags) {
								// Only the literal body "true" counts as success; any other reply
								// leaves the list and the screen unchanged.
								if (result.equals("true")) {
									platformMessages.remove(platformPosition);
									if (platformMessages.size() <= 0) {
										getActivity().getSupportFragmentManager().popBackStack();
									} else {
										// When the last entry was deleted the index now equals the
										// size and steps back. Example: 3 entries, index 2
										// deleted, size 2, index becomes 1; deleting index 0 keeps
										// 0, which now points at the former second entry.
										if (platformPosition == platformMessages.size()) {
											--platformPosition;
										}
										requestMessageDetail(platformPosition);
									}
								}
							}

							@Override
							public void onFail(String result, int... tags) {
								Utils.showTip(result, false);
							}
						}, new int[]{0}));
	}
}
