/*
 * Backs a ListView of issues fetched page by page from a server endpoint, and turns taps on each
 * row into supervision, urgency, instruction, evaluation and handling requests. getNextPage builds
 * the query from the current action path plus any caller-supplied parameters and parses the JSON
 * reply into a GridPage. getView binds each Issue into a recycled row whose buttons and badges
 * depend on the action and on the issue's urgency and supervision state. Each row control gets a
 * myClickListener holding its position; that listener opens popups or BaseDialog forms, posts
 * through HttpFactory and HttpSender, and on a successful reply calls the host's
 * OnIssueClickListener.onRefresh. The action field is shared state: changing it affects both the
 * next page request and every row bound afterwards.
 */
package com.aldelin.sgcp.android.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.bean.issue.IssueEvaluate;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.DotView;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for one issue list; the deprecation warning is suppressed because the no-argument
 * BitmapDrawable constructor used for the supervision popup background is deprecated.
 */
@SuppressWarnings("deprecation")
public class IssueAdapter extends LoadingBaseAdapter<Issue> {
	/**
	 * Context of the list view, used to inflate rows and dialogs and to read string resources.
	 */
	private Context mContext;
	/**
	 * Holder of the row currently being bound; getView assigns it before calling displayByAction,
	 * which reads this field instead of taking a parameter, so that order must be kept.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * Endpoint path for page requests; it is also compared against string resources in
	 * displayByAction and getNextPage to choose which controls show and which query fields are
	 * sent.
	 */
	private String action = "/issue/issueNewMobileManage/findMyNeedDoForMobile.json";
	/**
	 * Extra query fields from setAction; getNextPage merges them last, so a key here overrides the
	 * default with the same name.
	 */
	private HashMap<String, String> mParams;
	/**
	 * Host callback for handle, evaluate and refresh; every use checks it for null, and in several
	 * success callbacks the success toast is shown only when it is set.
	 */
	private OnIssueClickListener onClick;

	/**
	 * Hands the list to the base adapter and keeps the list's Context for inflation and resources.
	 */
	public IssueAdapter(ListView lsListView) {
		super(lsListView);
		mContext = lsListView.getContext();
	}

	public String getAction() {
		return action;
	}

	/**
	 * Switches endpoint and extra parameters together; passing null params drops earlier extras,
	 * because getNextPage only merges a non-null map.
	 */
	public void setAction(String mAction, HashMap<String, String> mParams) {
		this.action = mAction;
		this.mParams = mParams;
	}

	/**
	 * Besides returning the number of issues, enables the ListView only while it has at least one
	 * row and disables it when the data is empty.
	 */
	@Override
	public int getCount() {
		int result = 0;
		if (mDataSource.size() <= 0) {
			mListView.setEnabled(false);
		} else {
			mListView.setEnabled(true);
		}
		if (mDataSource != null) {
			result = mDataSource.size();
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	/**
	 * The row position doubles as the item id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Restores a recycled row to the defaults that getView and displayByAction then override:
	 * texts cleared, handle and urgent shown, evaluate, comment and the handling dots hidden,
	 * supervision enabled, action bar and divider visible. Without it, a row last bound under
	 * another action or issue would keep that earlier state.
	 */
	private void resetViewHolder(ViewHolder vh, View contentView) {
		vh.title.setText(null);
		vh.content.setText(null);
		vh.time.setText(null);
		vh.handlerCase.setText(null);
		vh.handleMessage.setVisibility(View.GONE);
		vh.supervision.setEnabled(true);
		vh.handle.setVisibility(View.VISIBLE);
		vh.evaluate.setVisibility(View.GONE);
		vh.urgent.setVisibility(View.VISIBLE);
		vh.comment.setVisibility(View.GONE);
		contentView.findViewById(R.id.issue_layout)
				.setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.issue_hidden_line).setVisibility(
				View.VISIBLE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates the row and caches its child views in a ViewHolder on first use; recycled rows
		// reuse the tag and are reset before rebinding.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_issue_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.issue_title);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.issue_content);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.issue_time);
			viewHolder.handlerCase = (TextView) convertView
					.findViewById(R.id.issue_handler_case);
			viewHolder.supervision = (ImageView) convertView
					.findViewById(R.id.issue_supervision);
			viewHolder.comment = (TextView) convertView
					.findViewById(R.id.issue_comments);
			viewHolder.urgent = (TextView) convertView
					.findViewById(R.id.issue_urgent);
			viewHolder.handleMessage = (DotView) convertView
					.findViewById(R.id.issue_handling_procedure);
			viewHolder.evaluate = (TextView) convertView
					.findViewById(R.id.issue_evaluate);
			viewHolder.handle = (TextView) convertView
					.findViewById(R.id.issue_handle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			resetViewHolder(viewHolder, convertView);
		}
		// Runs only after viewHolder is assigned for this row, since it reads the field.
		displayByAction(convertView);
		// Urgency 1 or 2, or the emergency flag, counts as already urgent: the urgent icon shows
		// and the label reads "already urgent". Otherwise the icon is hidden and the resource
		// label invites urging. Padding and size are set in both branches so recycled rows look
		// the same.
		if (mDataSource.get(position).getUrgency() == 1
				|| mDataSource.get(position).getUrgency() == 2
				|| mDataSource.get(position).isEmergency()) {
			convertView.findViewById(R.id.img_urgent).setVisibility(
					View.VISIBLE);
			viewHolder.urgent.setText("已加急");
			viewHolder.urgent.setPadding(8, 0, 0, 0);
			viewHolder.urgent.setTextSize(15f);
		} else {
			convertView.findViewById(R.id.img_urgent).setVisibility(View.GONE);
			viewHolder.urgent.setText(Utils.getString(R.string.urgent));
			viewHolder.urgent.setPadding(8, 0, 0, 0);
			viewHolder.urgent.setTextSize(15f);
		}
		// Each bind creates new listeners holding this position, replacing the ones left from the
		// row's previous issue.
		viewHolder.supervision.setOnClickListener(new myClickListener(position));
		// The supervision state selects the badge: 1 blue, 100 yellow, 200 red, and any other
		// non-null value the not-uploaded image. A null state hides the badge, which also keeps
		// its popup, which reads the state without a null check, from being opened.
		if (mDataSource.get(position) != null
				&& mDataSource.get(position).getSupervisionState() != null) {
			viewHolder.supervision.setVisibility(View.VISIBLE);
			if (mDataSource.get(position).getSupervisionState().longValue() == 1L) {
				viewHolder.supervision
						.setImageResource(R.drawable.issue_blue);
			} else if (mDataSource.get(position).getSupervisionState().longValue() == 100L) {
				viewHolder.supervision
						.setImageResource(R.drawable.issue_yellow);
			} else if (mDataSource.get(position).getSupervisionState().longValue() == 200L) {
				viewHolder.supervision.setImageResource(R.drawable.issue_red);
			} else {
				viewHolder.supervision
						.setImageResource(R.drawable.issue_unupload);
			}
		} else {
			viewHolder.supervision.setVisibility(View.GONE);
		}
		viewHolder.title.setText(mDataSource.get(position).getSubject());
		viewHolder.content.setText(mDataSource.get(position).getIssueContent());
		viewHolder.time.setText("发生时间：" + mDataSource.get(position).getOccurDate());
		// Only the first deal log is shown: when its dealType is null a fixed resource string
		// appears instead of its description. With no logs the text stays empty from the reset or
		// the fresh inflation.
		if (mDataSource.get(position).getIssueDealLogs() != null
				&& !mDataSource.get(position).getIssueDealLogs().isEmpty()) {
			viewHolder.handlerCase
					.setText((mDataSource.get(position).getIssueDealLogs()
							.get(0).getDealType() == null ? Utils
							.getString(R.string.dispute_add_num) : mDataSource
							.get(position).getIssueDealLogs().get(0)
							.getDealDescription()));
		}
		// State code 110 labels the button "accept" and all other codes label it "handle"; both
		// reach the same onHandleClickListener.
		if(mDataSource.get(position).stateCode == 110) {
			viewHolder.handle.setText("受理");
		} else {
			viewHolder.handle.setText("办理");
		}
		viewHolder.comment.setOnClickListener(new myClickListener(position));
		viewHolder.urgent.setOnClickListener(new myClickListener(position));
		viewHolder.evaluate.setOnClickListener(new myClickListener(position));
		viewHolder.handle.setOnClickListener(new myClickListener(position));
		return convertView;
	}

	/**
	 * Adjusts the row for the current action after the reset. The done list hides the whole action
	 * bar and its divider; the completed, jurisdiction-completed and exam lists hide every action
	 * button; the closing-audit and returned-issue lists keep only the handle button. Every branch
	 * disables the supervision badge, so taps on it do nothing. Any other action keeps the reset
	 * defaults.
	 */
	private void displayByAction(View contentView) {
		if (action.equals(mContext.getString(R.string.action_issue_donelist))) {
			contentView.findViewById(R.id.issue_layout).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.issue_hidden_line).setVisibility(
					View.GONE);
			viewHolder.supervision.setEnabled(false);
		} else if(action.equals(mContext.getString(R.string.action_issue_Completedlist))) {
			viewHolder.supervision.setEnabled(false);
			viewHolder.evaluate.setVisibility(View.GONE);
			viewHolder.urgent.setVisibility(View.GONE);
			viewHolder.comment.setVisibility(View.GONE);
			viewHolder.handle.setVisibility(View.GONE);
		} else if(action.equals(mContext.getString(R.string.action_issue_JurisdictionsCompletedIssueslist)) 
				|| action.equals(mContext.getString(R.string.action_prang_exam_list))) {
			viewHolder.evaluate.setVisibility(View.GONE);
			viewHolder.urgent.setVisibility(View.GONE);
			viewHolder.comment.setVisibility(View.GONE);
			viewHolder.handle.setVisibility(View.GONE);
			viewHolder.supervision.setEnabled(false);
		} else if (action.equals(mContext
				.getString(R.string.action_issue_ClosingAuditlist))) {
			viewHolder.evaluate.setVisibility(View.GONE);
			viewHolder.urgent.setVisibility(View.GONE);
			viewHolder.comment.setVisibility(View.GONE);
			viewHolder.handle.setVisibility(View.VISIBLE);
			viewHolder.supervision.setEnabled(false);
		} else if (action.equals(mContext.getString(R.string.action_issue_searchReturnIssue))) {
			viewHolder.evaluate.setVisibility(View.GONE);
			viewHolder.urgent.setVisibility(View.GONE);
			viewHolder.comment.setVisibility(View.GONE);
			viewHolder.handle.setVisibility(View.VISIBLE);
			viewHolder.supervision.setEnabled(false);
		}
	}

	private void initPopupWindow() {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.fragment_issue_item_popuwindow, null);
		PopupWindow popuWindow = new PopupWindow(contentView,
				Utils.getScreenInfo()[0] / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		popuWindow.setOutsideTouchable(true);
	}

	public OnIssueClickListener getOnfinish() {
		return onClick;
	}

	/**
	 * Registers the host callback used by the handle and evaluate buttons and for reloading after
	 * successful requests.
	 */
	public void setOnfinish(OnIssueClickListener onfinish) {
		this.onClick = onfinish;
	}

	/**
	 * Host-side hooks for row actions the adapter does not perform itself, plus a reload request.
	 */
	public interface OnIssueClickListener {
		/* 受理 */
		public void onHandleClickListener(Issue issue);

		/* 评价 */
		public void onEvaluate(Issue issue);

		/**
		 * Called after a request succeeds so the host can reload the list.
		 */
		public void onRefresh();
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView title;
		private TextView content;
		private TextView time;
		private TextView handlerCase;// 处理情况
		private DotView handleMessage;
		private ImageView supervision;// 是否督办
		private TextView comment;// 批示
		private TextView urgent;// 是否加急
		private TextView evaluate;// 评价
		private TextView handle;// 办理
	}

	/**
	 * Per-row click handler. The position is fixed at bind time and is used to look up the issue
	 * in mDataSource when a tap arrives, so it assumes the list has not shifted since the row was
	 * bound.
	 */
	private class myClickListener implements View.OnClickListener {
		private int position;

		public myClickListener(int id) {
			position = id;
		}

		@Override
		public void onClick(View clickedView) {
			// Dispatches on the id of the tapped view, because one listener class serves all the
			// controls of a row.
			switch (clickedView.getId()) {
			// **************************督办************************************************
			case R.id.issue_supervision:
				// Builds a new popup on each tap, one third of the screen wide, with one entry per
				// supervision level.
				View contentView = LayoutInflater.from(mContext).inflate(
						R.layout.fragment_issue_item_popuwindow, null);
				final PopupWindow popuWindow = new PopupWindow(contentView,
						Utils.getScreenInfo()[0] / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The background drawable lets outside touches dismiss the popup on platform
				// versions that require one.
				popuWindow.setBackgroundDrawable(new BitmapDrawable());
				popuWindow.setOutsideTouchable(true);
				final TextView red = (TextView) contentView
						.findViewById(R.id.issue_red);
				final TextView blue = (TextView) contentView
						.findViewById(R.id.issue_blue);
				final TextView yellow = (TextView) contentView
						.findViewById(R.id.issue_yellow);
				// The current level's entry becomes a cancel entry and some of the other levels
				// are hidden. At 200 only red shows; at 100 yellow and red show; at 1 all three
				// show, with blue as cancel. Any other state offers all three levels.
				if (mDataSource.get(position).getSupervisionState().longValue() == 200L) {
					red.setText("取消督办");
					blue.setVisibility(View.GONE);
					yellow.setVisibility(View.GONE);
				} else if (mDataSource.get(position).getSupervisionState().longValue() == 100L) {
					yellow.setText("取消督办");
					blue.setVisibility(View.GONE);
				} else if (mDataSource.get(position).getSupervisionState().longValue() == 1L) {
					blue.setText("取消督办");
				}
				// Each level entry either asks for confirmation and then cancels with code 88
				// through the handle endpoint, or requests its own level through the accept
				// endpoint (red 86, blue 81, yellow 83). The choice is made by comparing the entry
				// text, so the cancel label must match the one set above.
				red.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popuWindow.dismiss();
						if (red.getText().toString().equals("取消督办")) {
							Dialog alertDialog = new AlertDialog.Builder(
									mContext)
									.setMessage("确定取消督办吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													getSupervisionInfo(true,"88");
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).create();
							alertDialog.show();
						} else {
							getSupervisionInfo(false,"86");
						}
					}
				});
				// Same flow as the red entry, requesting the blue level with code 81.
				blue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popuWindow.dismiss();
						if (blue.getText().toString().equals("取消督办")) {
							Dialog alertDialog = new AlertDialog.Builder(
									mContext)
									.setMessage("确定取消督办吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													getSupervisionInfo(true,"88");
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).create();
							alertDialog.show();
						} else {
							getSupervisionInfo(false,"81");
						}
					}
				});
				// Same flow as the red entry, requesting the yellow level with code 83.
				yellow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popuWindow.dismiss();
						if (yellow.getText().toString().equals("取消督办")) {
							Dialog alertDialog = new AlertDialog.Builder(
									mContext)
									.setMessage("确定取消督办吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													getSupervisionInfo(true,"88");
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).create();
							alertDialog.show();
						} else {
							getSupervisionInfo(false,"83");
						}
					}
				});
				if (popuWindow.isShowing()) {
					popuWindow.dismiss();
				} else {
					popuWindow.showAsDropDown(clickedView);
				}
				break;
			// ***************************************加急******************************************
			case R.id.issue_urgent:
				// Refuses to urge an issue that is already urgent, using the same rule getView
				// uses for the icon, so no dialog opens.
				long urg = mDataSource.get(position).getUrgency();
				if (urg == 1L || urg == 2L
						|| mDataSource.get(position).isEmergency()) {
					Utils.showTip("不可重复加急!", false);
					return;
				}
				urgIssue(true, R.id.issue_urgent);
				break;
			// ********************************批示**********************************************
			case R.id.issue_comments:
				// Instruction uses the same form as urging; the view id chooses the labels, and
				// isEmergency false chooses the instruct endpoint.
				urgIssue(false, R.id.issue_comments);
				break;
			// Evaluate and handle are delegated to the host; with no listener set, these taps do
			// nothing.
			case R.id.issue_evaluate:
				if (onClick != null) {
					onClick.onEvaluate(mDataSource.get(position));
				}
				break;
			case R.id.issue_handle:
				if (onClick != null) {
					onClick.onHandleClickListener(mDataSource.get(position));
				}
				break;
			}
		}

		/**
		 * Sends the chosen code for this issue step. With isHandle true (cancellation), a reply of
		 * exactly "true" is reported as success and triggers a refresh. Any other reply, and every
		 * reply when isHandle is false, is parsed as an IssueLogNew and opens the supervision form
		 * prefilled from it, so a level request always goes on to the form.
		 */
		public void getSupervisionInfo(final boolean isHandle,
				final String dealCode) {
			HashMap<String, String> params = new HashMap<String, String>();
			// keyId is the issue step id, not the issue id; the string concatenation turns a null
			// id into the text "null".
			params.put("keyId", "" + mDataSource.get(position).getIssueStepId()
					+ "");
			params.put("dealCode", "" + dealCode + "");
			HttpFactory
					.getDialogInstance(mContext)
					.execRequestShowProgress(
							new HttpSender(
									mContext,
									HttpFactory.getInstance().getHttpClient(),
									mContext.getString(isHandle ? R.string.action_issue_handle
											: R.string.action_issue_accept),
									HttpUtils.constructParameter(params),
									null,
									false,
									true,
									new HttpCallback() {
										@Override
										public void onReceive(String result,
												int... tags) {
											if (isHandle
													&& result.equals("true")) {
												Utils.showTip("操作成功!", false);
												if (onClick != null) {
													onClick.onRefresh();
												}
											} else {
												Gson gson = new GsonBuilder()
														.setDateFormat(
																"yyyy-MM-dd")
														.create();
												IssueLogNew log = gson
														.fromJson(
																result,
																IssueLogNew.class);
												showSupervisionDialog(log,
														dealCode);
											}
										}

										@Override
										public void onFail(String reason,
												int... tags) {
											Utils.showTip(reason, false);
										}
									}, 0));
		}

		/**
		 * Shows the supervision form. The level field is read-only and named from dealCode: 81, 83
		 * and 86 map to ordinary, yellow and red, and any other code leaves it blank. Supervisor
		 * and phone are prefilled from the log. OK requires supervisor, phone and opinion, each
		 * non-blank after trimming, and then posts them to the handle endpoint with the log's
		 * organisation and issue ids.
		 */
		public void showSupervisionDialog(final IssueLogNew log,
				final String dealCode) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_layout_urgent, null);
			InputView supervisionType = (InputView) view
					.findViewById(R.id.supervision_type);
			supervisionType.setVisibility(View.VISIBLE);
			supervisionType.setEnabled(false);
			String txt = "";
			if (dealCode.equals("81")) {
				txt = "普通督办";
			} else if (dealCode.equals("83")) {
				txt = "黄牌督办";
			} else if (dealCode.equals("86")) {
				txt = "红牌督办";
			}
			supervisionType.getEditText().setText(txt);
			Button ok = (Button) view.findViewById(R.id.ok);
			Button cancel = (Button) view.findViewById(R.id.cancel);
			final InputView urgenter = (InputView) view
					.findViewById(R.id.edit_urgenter);
			final InputView phone = (InputView) view
					.findViewById(R.id.edit_phone);
			final EditText content = (EditText) view
					.findViewById(R.id.edit_content);
			TextView mTxtContent = (TextView) view
					.findViewById(R.id.txt_content);
			mTxtContent.setText("督办意见:");
			// Places the required-field marker, sized by the dimension resource, to the left of
			// the opinion label.
			mTxtContent.setCompoundDrawablesWithIntrinsicBounds(Utils
					.getRequiredIcon(mContext.getResources().getDimensionPixelSize(R.dimen.requiredicon_height)), null, null, null);
			final BaseDialog.Builder builder = new BaseDialog.Builder(mContext)
					.addCloseIcon().setDialogContentView(view).setTitle("督办");
			urgenter.getTextView().setText("　督办人:");
			urgenter.getEditText().setText(log.getDealUserName());
			phone.getEditText().setText(log.getMobile());
			phone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (urgenter.getEditText().getText().toString().trim()
							.equals("")) {
						Utils.showTip("请填写督办人!", false);
					} else if (phone.getEditText().getText().toString().trim()
							.equals("")) {
						Utils.showTip("请填写联系电话!", false);
					} else if (content.getText().toString().trim().equals("")) {
						Utils.showTip("请填写督办意见!", false);
					} else {
						// log.getDealOrg() and log.getIssue() are dereferenced below, so the log
						// returned by the accept endpoint must carry both.
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("keyId", ""
								+ mDataSource.get(position).getIssueStepId()
								+ "");
						params.put("dealCode", "" + dealCode + "");
						params.put("operation.dealOrg.id",
								log.getDealOrg().getId() + "");
						params.put("operation.issue.id",
								log.getIssue().getId() + "");
						params.put("operation.dealUserName", urgenter.getEditText()
								.getText().toString());
						params.put("operation.mobile", phone.getEditText().getText()
								.toString());
						params.put("operation.content", content.getText()
								.toString());
						HttpFactory
								.getDialogInstance(mContext)
								.execRequestShowProgress(
										new HttpSender(
												mContext,
												HttpFactory.getInstance()
														.getHttpClient(),
												mContext.getString(R.string.action_issue_handle),
												HttpUtils
														.constructParameter(params),
												null, false, true,
												new HttpCallback() {
													@Override
													public void onReceive(
															String reason, int... tags) {
														// Only an exact "true" closes the dialog through
														// BaseDialog.Builder.removeDialog; any other reply
														// leaves the form open with no message.
														if (reason
																.equals("true")) {
															if (onClick != null) {
																Utils.showTip(
																		"操作成功!",
																		false);
																onClick.onRefresh();
															}
															BaseDialog.Builder
																	.removeDialog(true);
														}
													}

													@Override
													public void onFail(
															String reason,
															int... tags) {
														Utils.showTip(reason,
																false);
													}
												}, 0));
					}
				}
			});
			// Cancel only dismisses the dialog; nothing is sent.
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			builder.show();
		}

		/**
		 * Opens the urging or instruction form without a prior server call, prefilled with the
		 * current user's nickname and mobile. The id picks the title and labels, and isEmergency
		 * picks the urge or instruct endpoint. The request carries the user's organisation as
		 * dealOrgId, the issue id, the step id from getIssueStep() and the user id.
		 */
		public void urgIssue(final boolean isEmergency, int id) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_layout_urgent, null);
			Button ok = (Button) view.findViewById(R.id.ok);
			Button cancel = (Button) view.findViewById(R.id.cancel);
			final InputView urgenter = (InputView) view
					.findViewById(R.id.edit_urgenter);
			final InputView phone = (InputView) view
					.findViewById(R.id.edit_phone);
			final EditText content = (EditText) view
					.findViewById(R.id.edit_content);
			final TextView mTxtContent = (TextView) view
					.findViewById(R.id.txt_content);
			mTxtContent.setCompoundDrawablesWithIntrinsicBounds(Utils
					.getRequiredIcon(mContext.getResources().getDimensionPixelSize(R.dimen.requiredicon_height)), null, null, null);
			// Starts as the urging title and is then overwritten by the branch below.
			String title = "加急";
			phone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			if (id == R.id.issue_urgent) {
				title = "加急";
				urgenter.getTextView().setText("　加急人");
				mTxtContent.setText("加急意见");
			} else {
				title = "批示";
				urgenter.getTextView().setText("　批示人");
				mTxtContent.setText("批示意见");
			}
			final BaseDialog.Builder builder = new BaseDialog.Builder(mContext)
					.addCloseIcon().setDialogContentView(view).setTitle(title);
			urgenter.getEditText().setText(CommonUtils.getCurrentUserNickName());
			phone.getEditText().setText(CommonVariable.currentUser.getMobile());
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the supervision form, these checks compare the raw text with the
					// empty string without trimming. A missing field is reported with its own
					// label text, for example the trimmed urger label.
					if (urgenter.getEditText().getText().toString()
							.equals(""))
						Utils.showTip(
								"请填写"
										+ urgenter.getTextView().getText()
												.toString().trim() + "!",
								false);
					else if (phone.getEditText().getText().toString().equals(""))
						Utils.showTip("请填写联系电话!", false);
					else if (content.getText().toString().equals(""))
						Utils.showTip("请填写" + mTxtContent.getText() + "!", false);
					else {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("dealOrgId",
										""
												+ CommonVariable.currentUser
														.getOrganization()
														.getId());
						params.put("operation.issueId",
								"" + (mDataSource.get(position).getId()));
						// Here keyId comes from getIssueStep().getId(), while the supervision
						// requests use getIssueStepId().
						params.put("keyId",
								"" + mDataSource.get(position).getIssueStep().getId());
						params.put("operation.dealUserName", urgenter.getEditText()
								.getText().toString());
						params.put("operation.mobile", phone.getEditText().getText()
								.toString());
						params.put("operation.content", content.getText()
								.toString());
						params.put("userId", CommonVariable.currentUser.getId()
								+ "");
						HttpSender sender = new HttpSender(
								mContext,
								HttpFactory.getInstance().getHttpClient(),
								mContext.getString(isEmergency?R.string.action_issue_urge:R.string.action_issue_instruct),
								HttpUtils.constructParameter(params), null,
								false, true, new HttpCallback() {
									@Override
									public void onReceive(String reason,
											int... tags) {
										// Success is tested with contains rather than equals, so
										// any reply text that includes "true" counts.
										if (reason.contains("true")) {
											if(onClick != null) {
												Utils.showTip("操作成功!", false);
												onClick.onRefresh();
											}
											BaseDialog.Builder.removeDialog(true);
										}
									}

									@Override
									public void onFail(String reason,
											int... tags) {
										Utils.showTip(reason, false);
									}
								}, 0);
						HttpFactory.getDialogInstance(mContext)
								.execRequestShowProgress(sender);
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			builder.show();
		}

		/**
		 * Asks the server for a prefilled urging or instruction form. The codes are 1011 for
		 * urging through the handle endpoint, 1001 for urging through the accept endpoint, and 51
		 * for instruction on either endpoint. A direct success is reported only for urging through
		 * handle with a reply of exactly "true". Every other reply is parsed as an IssueLogNew and
		 * opens showUrgentDialog; parse errors are only printed.
		 */
		public void doUrg(final boolean isHandle, final int id) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("keyId", "" + mDataSource.get(position).getIssueStepId()
					+ "");
			String dealCode = "";
			if (id == R.id.issue_urgent) {
				if (isHandle) {
					dealCode = "1011";
				} else {
					dealCode = "1001";
				}
			} else {
				dealCode = "51";
			}
			params.put("dealCode", "" + dealCode + "");
			HttpSender sender = new HttpSender(mContext,
					HttpFactory.getInstance().getHttpClient(),
					mContext.getString(isHandle ? R.string.action_issue_handle
							: R.string.action_issue_accept),
					HttpUtils.constructParameter(params), null, false, true,
					new HttpCallback() {
						@Override
						public void onReceive(String result, int... tags) {
							if (!(isHandle && result.equals("true") && id == R.id.issue_urgent)) {
								try {
									Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
									IssueLogNew log = gson.fromJson(result, IssueLogNew.class);
									showUrgentDialog(log, id);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Utils.showTip("操作成功!", false);
								if (onClick != null) {
									onClick.onRefresh();
								}
							}
						}

						@Override
						public void onFail(String reason, int... tags) {
							Utils.showTip(reason, false);
						}
					}, 0);
			HttpFactory.getDialogInstance(mContext).execRequestShowProgress(
					sender);
		}

		/**
		 * Same form as urgIssue, but prefilled from the server log. Submission always goes to the
		 * handle endpoint with code 1001 for urging or 51 for instruction, together with the log's
		 * organisation and issue ids.
		 */
		public void showUrgentDialog(final IssueLogNew log, final int id) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_layout_urgent, null);
			Button ok = (Button) view.findViewById(R.id.ok);
			Button cancel = (Button) view.findViewById(R.id.cancel);
			final InputView urgenter = (InputView) view
					.findViewById(R.id.edit_urgenter);
			final InputView phone = (InputView) view
					.findViewById(R.id.edit_phone);
			final EditText content = (EditText) view
					.findViewById(R.id.edit_content);
			final TextView mTxtContent = (TextView) view
					.findViewById(R.id.txt_content);
			mTxtContent.setCompoundDrawablesWithIntrinsicBounds(Utils
					.getRequiredIcon(mContext.getResources().getDimensionPixelSize(R.dimen.requiredicon_height)), null, null, null);
			String title = "加急";
			phone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			if (id == R.id.issue_urgent) {
				title = "加急";
				urgenter.getTextView().setText("　加急人");
				mTxtContent.setText("加急意见");
			} else {
				title = "批示";
				urgenter.getTextView().setText("　批示人");
				mTxtContent.setText("批示意见");
			}
			final BaseDialog.Builder builder = new BaseDialog.Builder(mContext)
					.addCloseIcon().setDialogContentView(view).setTitle(title);
			urgenter.getEditText().setText(log.getDealUserName());
			phone.getEditText().setText(log.getMobile());
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (urgenter.getEditText().getText().toString()
							.equals(""))
						Utils.showTip(
								"请填写"
										+ urgenter.getTextView().getText()
												.toString().trim() + "!",
								false);
					else if (phone.getEditText().getText().toString().equals(""))
						Utils.showTip("请填写联系电话!", false);
					else if (content.getText().toString().equals(""))
						Utils.showTip("请填写" + mTxtContent.getText() + "!", false);
					else {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("keyId",
								""
										+ mDataSource.get(position)
												.getIssueStepId() + "");
						String dealCode = "";
						if (id == R.id.issue_urgent) {
							dealCode = "1001";
						} else {
							dealCode = "51";
						}
						params.put("dealCode", "" + dealCode + "");
						// As in the supervision form, both getDealOrg() and getIssue() must be
						// non-null in the log.
						params.put("operation.dealOrg.id", log.getDealOrg()
								.getId() + "");
						params.put("operation.issue.id", log.getIssue().getId()
								+ "");
						params.put("operation.dealUserName", urgenter.getEditText()
								.getText().toString());
						params.put("operation.mobile", phone.getEditText().getText()
								.toString());
						params.put("operation.content", content.getText()
								.toString());
						HttpSender sender = new HttpSender(
								mContext,
								HttpFactory.getInstance().getHttpClient(),
								mContext.getString(R.string.action_issue_handle),
								HttpUtils.constructParameter(params), null,
								false, true, new HttpCallback() {
									@Override
									public void onReceive(String reason,
											int... tags) {
										if (reason.equals("true")) {
											if (onClick != null) {
												Utils.showTip("操作成功!", false);
												onClick.onRefresh();
											}
											BaseDialog.Builder.removeDialog(true);
										}
									}

									@Override
									public void onFail(String reason,
											int... tags) {
										Utils.showTip(reason, false);
									}
								}, 0);
						HttpFactory.getDialogInstance(mContext)
								.execRequestShowProgress(sender);
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			builder.show();
		}

		/**
		 * Asks for confirmation, then removes the row and redraws before sending the delete for
		 * the issue id. The reply is ignored, and a failure only shows its reason.
		 */
		private void deleIssue() {
			Dialog alertDialog = new AlertDialog.Builder(mContext)
					.setMessage("确定删除吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("keyId", ""
											+ mDataSource.get(position)
													.getIssueId() + "");
									// Reading keyId above must stay before this remove, which
									// shifts later items down one position.
									mDataSource.remove(position);
									notifyDataSetChanged();
									HttpFactory
											.getDialogInstance(mContext)
											.execRequest(
													new HttpSender(
															mContext,
															HttpFactory
																	.getInstance()
																	.getHttpClient(),
															mContext.getString(R.string.action_issue_delete),
															HttpUtils
																	.constructParameter(params),
															null, false, true,
															new HttpCallback() {

																@Override
																public void onReceive(
																		String reason,
																		int... tags) {

																}

																@Override
																public void onFail(
																		String reason,
																		int... tags) {
																	Utils.showTip(
																			reason,
																			false);
																}

															}, 0));
								}
							}).setNegativeButton("取消", null).create();
			alertDialog.show();
		}
	}

	/**
	 * Fetches one page synchronously: httpSender.access() returns the reply text directly, so the
	 * caller waits on the network. The done and completed lists sort by step end date with screen
	 * 0; all other lists sort by id with isUnite 0. The returned-issue search also adds the
	 * current organisation as dealOrgId. Page size is fixed at 20 rows, newest first.
	 */
	@Override
	public GridPage<Issue> getNextPage(int currentPage) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("targeOrgId",
				CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		params.put("userId", CommonVariable.currentUser.getId());
		if (action.equals(Utils.getString(R.string.action_issue_donelist))
				|| action
						.equals(Utils
								.getString(R.string.action_issue_Completedlist))){
			params.put("searchIssueVoApi.screen", "0");
			params.put("sidx", "step.ENDDATE");
		}else{
			params.put("searchIssueVoApi.isUnite", "0");
			params.put("sidx", "id");
		}
		if (action
				.equals(Utils.getString(R.string.action_issue_searchReturnIssue))) {
			params.put("dealOrgId",
					CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		}
		params.put("page", "" + currentPage);
		params.put("sord", "desc");
		params.put("rows", "20");
		// Caller extras go in last, overriding any default key such as rows or sidx.
		if (mParams != null) {
			params.putAll(mParams);
		}
		GridPage<Issue> mIssueList = null;
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		HttpSender httpSender = new HttpSender(mContext,
				HttpFactory.getInstance().getHttpClient(), action,
				HttpUtils.constructParameter(params), null, false, false,
				null, 0);
		final String result = httpSender.access();
		// A null or empty reply, or JSON that fails to parse, yields null instead of a page.
		if (result != null && !result.equals("")) {
			try {
				mIssueList = gson.fromJson(result,
						new TypeToken<GridPage<Issue>>() {
						}.getType());
			} catch (Exception e) {
				if (e != null)
					e.printStackTrace();
			}
		}
		return mIssueList;
	}

	public List<Issue> getDatas() {
		return mDataSource;
	}

	/**
	 * Replaces the backing list with the caller's own list object and redraws, so later changes to
	 * that list appear on the next redraw.
	 */
	public void setDatas(List<Issue> data) {
		mDataSource = data;
		notifyDataSetChanged();
	}

	/**
	 * Loads any existing evaluation for the issue and opens the evaluation form with it; a parse
	 * failure is printed and no form opens.
	 */
	private void doEvealuteIssue(final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("issueEvaluate.issue.id", "" + mDataSource.get(position).getIssueId() + "");
		HttpFactory.getDialogInstance(mContext).execRequestShowProgress(
				new HttpSender(mContext, HttpFactory.getInstance()
						.getHttpClient(), mContext.getString(R.string.action_issue_evaluate), HttpUtils
						.constructParameter(params), null, false, true,
						new HttpCallback() {
							@Override
							public void onReceive(String result, int... tags) {
								try {
									Gson gson = new GsonBuilder()
											.setDateFormat("yyyy-MM-dd").create();
									IssueEvaluate log = gson.fromJson(result,
											IssueEvaluate.class);
									showEvaluateView(log, position);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(String reason, int... tags) {
								Utils.showTip(reason, false);
							}
						}, 0));
	}

	/**
	 * Builds the evaluation form. The date field opens a picker that writes the chosen date into
	 * the view that opened it and clears it on cancel. Fields are prefilled from the existing
	 * evaluation, and the date falls back to today when the evaluation has none.
	 */
	private void showEvaluateView(final IssueEvaluate issueEvaluate, final int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_evaluate, null);
		final InputView time = (InputView) view.findViewById(R.id.evaluate_time);
		final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rb_grade);
		final EditText content = (EditText) view.findViewById(R.id.evaluate_content);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		final DatePickerWidget mDatePickerWidget = new DatePickerWidget(mContext) {
			public void onDatePicked(java.lang.String date,
					android.view.View caller) {
				super.onDatePicked(date, caller);
				((EditText) caller).setText(date);
			}
			protected void onCanceled(android.view.View caller) {
				super.onCanceled(caller);
				((EditText) caller).setText("");
			}
		};
		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDatePickerWidget.setPickerCaller(v).showDatePicker();
			}
		});
		if (issueEvaluate.getEvaluateTime() != null) {
			time.getEditText().setText(format.format(issueEvaluate.getEvaluateTime()));
		} else{
			time.getEditText().setText(format.format(new Date()));
		}
		if (issueEvaluate.getEvaluateType() != null) {
			// The stored evaluation type is shown as the number of stars.
			ratingBar.setRating(issueEvaluate.getEvaluateType());
		}
		if (issueEvaluate.getEvaluateContent() != null) {
			content.setText(issueEvaluate.getEvaluateContent());
		}
		showEvaluateIssueDialog(issueEvaluate, position, view, time, ratingBar, content);
	}

	/**
	 * Validates that date, a rating above zero and content are all present, then posts the
	 * evaluation to the getEvaluateInfo endpoint. The existing evaluation id is sent only when
	 * present. An exact "true" reply closes the dialog and refreshes the list.
	 */
	private void showEvaluateIssueDialog(final IssueEvaluate issueEvaluate, final int position, 
			View view, final InputView time, final RatingBar ratingBar, final EditText content) {
		BaseDialog.Builder builder = new BaseDialog.Builder(mContext)
				.addCloseIcon().setDialogContentView(view).setTitle("评价");
		Button ok = (Button) view.findViewById(R.id.ok);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		// A final copy of builder so the cancel listener can capture it.
		final BaseDialog.Builder finalBuilder = builder;
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (time.getEditText().getText().toString().equals(""))
					Utils.showTip(Utils.getString(R.string.select_evealute_time), false);
				else if (ratingBar.getRating() <= 0)
					Utils.showTip(Utils.getString(R.string.select_evealute_level), false);
				else if (content.getText().toString().equals(""))
					Utils.showTip(Utils.getString(R.string.input_evealute_content), false);
				else {
					HashMap<String, String> params = new HashMap<String, String>();
					// integer part of the rating, e.g. "4.0" -> "4"
					String afterDotOfFloat = "" + ratingBar.getRating();
					// lastIndexOf finds the decimal point in the float text, so a half-star rating
					// of 3.5 is sent as 3.
					String evaluateType = afterDotOfFloat.substring(0, afterDotOfFloat.lastIndexOf("."));
					params.put("issueEvaluate.issue.id", "" + mDataSource.get(position).getIssueId());
					params.put("issueEvaluate.evaluateType", evaluateType);
					params.put("issueEvaluate.evaluateTime", time.getEditText().getText()+"");
					params.put("issueEvaluate.evaluateContent", content.getText()+"");
					if(issueEvaluate.getId() != null && !issueEvaluate.getId().equals("")){
						params.put("issueEvaluate.id", issueEvaluate.getId() + "");
					}
					HttpFactory.getDialogInstance(mContext).execRequestShowProgress(
							new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(),
									mContext.getString(R.string.action_issue_getEvaluateInfo), 
									HttpUtils.constructParameter(params), null,
									false, true, new HttpCallback() {
										@Override
										public void onReceive(String reason, int... tags) {
											if (reason.equals("true")) {
												if(onClick != null) {
													Utils.showTip(Utils.getString(R.string.operation_success), false);
													onClick.onRefresh();
												}
												BaseDialog.Builder.removeDialog(true);
											}
										}

										@Override
										public void onFail(String reason, int... tags) {
											Utils.showTip(reason, false);
										}
									}, 0));
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(finalBuilder != null){
					finalBuilder.dismiss();
				}
			}
		});
		builder.show();
	}
}
