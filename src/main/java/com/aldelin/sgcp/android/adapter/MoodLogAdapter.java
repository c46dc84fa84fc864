/*
 * Backs a ListView of mood log rows (PeopleLog) that runs in one of three modes chosen by mTag:
 * the user's own logs, another user's logs, or the user's comments shown as log rows. getNextPage
 * fetches one page through the shared mHttpSender, parses it with Gson according to the mode, and
 * keeps it in mMoodLogList. getView then renders rows from mDataSource and shows or hides the
 * edit, comment and preview areas by mode. Row clicks go to the MoodLogOnClickListener or open
 * comment activities. setAction and setmTag must be called before the first getNextPage, and
 * setMoodLogOnClickListener before any row or edit button is tapped.
 */
package com.aldelin.sgcp.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.MoodCommentActivity;
import com.aldelin.sgcp.android.activity.MoodLogCommDetailActivity;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.moodlog.CommentLog;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.SelectorDrawableTextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class MoodLogAdapter extends LoadingBaseAdapter<PeopleLog> {
	private Context mContext;
	/**
	 * The page produced by the latest getNextPage call, or null when that call failed to parse or
	 * the mode was unknown.
	 */
	private GridPage<PeopleLog> mMoodLogList;
	/**
	 * Request action for page loads; it stays null until setAction is called.
	 */
	private String action;
	private int mTag = TAG_MYLOG;
	@SuppressWarnings("rawtypes")
	public HttpSender mHttpSender;
	/**
	 * Request parameters shared by page loads and deletes. postDeleteRequest clears it before
	 * adding logIds, while getNextPage only overwrites its three keys.
	 */
	public HashMap<String, String> mParams;
	/**
	 * Renders publish dates as year-month-day, the same pattern Gson is told to parse in
	 * getNextPage.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Action codes dispatched by SelectorOnClickListener; DELETE_TAG is also the request tag of
	 * the delete call.
	 */
	private static final int EDIT_TAG = 7777;
	private static final int DELETE_TAG = 8888;
	private static final int COMMENT_TAG = 9999;
	/**
	 * Mode values for mTag; these are compared in getView and getNextPage.
	 */
	private static final int TAG_SUBLOG = 1234;
	private static final int TAG_MYLOG = 0x0053;
	private static final int TAG_MYCOMMENT = 2345;
	/**
	 * Delete confirmation builder, created on the first delete click and then reused.
	 */
	private AlertDialog.Builder dialog;

	private MoodLogOnClickListener mMoodLogOnClickListener;

	/**
	 * The sender is created with a null action because setAction can only run after construction;
	 * every request first supplies its real action through updateParams.
	 */
	@SuppressWarnings("rawtypes")
	public MoodLogAdapter(ListView lv) {
		super(lv);
		mContext = lv.getContext();
		mHttpSender = new HttpSender(mContext, HttpFactory.getInstance()
				.getHttpClient(), action, null, null, false, true, null,
				new int[] { -1 });
		mParams = new HashMap<String, String>();
	}

	@Override
	public int getCount() {
		// mDataSource is the base class's row list, and every position lookup below indexes into
		// it.
		return mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they shift whenever a row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Final so the background click listener below can capture this row's log.
		final PeopleLog peopleLog = (PeopleLog) getItem(position);
		if (convertView == null) {
			// Inflating with a null parent returns the item view itself; the ViewHolder then
			// caches its nine text views so recycled rows skip findViewById.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_moodlog_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.moodlog_title);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.moodlog_time);
			viewHolder.placeView = (TextView) convertView
					.findViewById(R.id.moodlog_place);
			viewHolder.commentNumView = (TextView) convertView
					.findViewById(R.id.moodlog_comment_num);
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.moodlog_content);
			viewHolder.commentAuthorOneView = (TextView) convertView
					.findViewById(R.id.moodlog_comment_author_one);
			viewHolder.commentOneView = (TextView) convertView
					.findViewById(R.id.moodlog_comment_one);
			viewHolder.commentAuthorTwoView = (TextView) convertView
					.findViewById(R.id.moodlog_comment_author_two);
			viewHolder.commentTwoView = (TextView) convertView
					.findViewById(R.id.moodlog_comment_two);
			convertView.setTag(viewHolder);
		} else {
			// Recycled rows are blanked first, so fields this row leaves unset, such as the second
			// comment preview when only one comment exists, cannot show the previous row's text.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.clear();
		}

		View moodLogItemBg = convertView.findViewById(R.id.moodlog_item_bg);
		// Tapping the row background passes the log id to the listener's dataView, so a listener
		// must already be set.
		moodLogItemBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMoodLogOnClickListener.dataView(peopleLog.getId());
			}
		});
		viewHolder.titleView.setText(peopleLog.getTitle());
		viewHolder.contentView.setText(peopleLog.getContents());
		viewHolder.timeView.setText(formatter.format(peopleLog
				.getPublishDate()));
		viewHolder.placeView.setText(peopleLog.getAddress());
		View hiddenDividerLine = convertView
				.findViewById(R.id.hidden_divider_line);
		View buttonView = convertView.findViewById(R.id.moodlog_layout);
		View view = convertView.findViewById(R.id.moodlog_line);
		View commentLayout = convertView
				.findViewById(R.id.moodlog_comment_view_layout);
		// The comment mode shows only title, content, date and place. It hides the buttons, the
		// preview area and the divider.
		if (mTag == TAG_MYCOMMENT) {
			view.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			buttonView.setVisibility(View.GONE);
			hiddenDividerLine.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.VISIBLE);
			buttonView.setVisibility(View.VISIBLE);
			hiddenDividerLine.setVisibility(View.VISIBLE);
			SelectorDrawableTextView mEditButton = (SelectorDrawableTextView) convertView
					.findViewById(R.id.moodlog_edit);
			SelectorDrawableTextView mCommentButton = (SelectorDrawableTextView) convertView
					.findViewById(R.id.moodlog_comment);
			{
				// Own-log mode offers editing and no commenting.
				if (mTag == TAG_MYLOG) {
					mEditButton.setVisibility(View.VISIBLE);
					mEditButton
							.setOnClickListener(new SelectorOnClickListener(
									position, EDIT_TAG));
					mCommentButton.setVisibility(View.GONE);
				} else {
					mEditButton.setVisibility(View.GONE);
					String userId = Utils.getCurrentLoginUsername();
					if (((PeopleLog) getItem(position)).getCreateUser().equals(
							userId)) {
						// A disabled view does not deliver clicks, so the listener attached below
						// only acts on other users' logs.
						mCommentButton.setEnabled(false);
						mCommentButton.setText(R.string.moodlog_cannot_comment);
					} else {
						mCommentButton.setEnabled(true);
						mCommentButton.setText(R.string.comment);
					}

					mCommentButton.setVisibility(View.VISIBLE);
					mCommentButton
							.setOnClickListener(new SelectorOnClickListener(
									position, COMMENT_TAG));
				}
			}
			// Zero or negative counts show the "no comment" text. The click listener is removed so
			// a recycled row keeps no detail link from an earlier row.
			if (peopleLog.getCommentNums() < 1) {
				viewHolder.commentNumView
						.setText(Utils.getString(R.string.no_comment));
				hideCommentViews(viewHolder);
				commentLayout.setOnClickListener(null);
			} else {
				// The header is assembled from three parts, for example the "all" string, then 5,
				// then the "comment number" string.
				viewHolder.commentNumView
						.setText(Utils.getString(R.string.all)
								+ peopleLog.getCommentNums()
								+ Utils.getString(R.string.commnet_number));
				// All four preview views are made visible even for one comment. The unused pair
				// stays blank because clear() reset it.
				showCommentViews(viewHolder);
				final List<CommentLog> logList = ((PeopleLog) getItem(position))
						.getComments();
				if (logList != null) {
					// At most two comments are previewed. A list of one fills the first pair, and
					// a list of two or more fills both; the rest are only shown on the detail
					// screen.
					if (logList.size() == 1) {
						viewHolder.commentAuthorOneView.setText(logList.get(0)
								.getCommentUser() + " :");
						viewHolder.commentOneView.setText(logList.get(0)
								.getComments());
					}
					if (logList.size() >= 2) {
						viewHolder.commentAuthorOneView.setText(logList.get(0)
								.getCommentUser() + " :");
						viewHolder.commentOneView.setText(logList.get(0)
								.getComments());
						viewHolder.commentAuthorTwoView.setText(logList.get(1)
								.getCommentUser() + " :");
						viewHolder.commentTwoView.setText(logList.get(1)
								.getComments());
					}

				}
				// Opens the detail screen with the whole comment list. The cast throws
				// ClassCastException if the list implementation is not Serializable.
				commentLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("commentInfo", (Serializable) logList);
						intent.setClass(mContext,
								MoodLogCommDetailActivity.class);
						mContext.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Toggles the two author/text pairs of the preview area together.
	 */
	private void hideCommentViews(ViewHolder viewholder) {
		viewholder.commentAuthorOneView.setVisibility(View.GONE);
		viewholder.commentAuthorTwoView.setVisibility(View.GONE);
		viewholder.commentOneView.setVisibility(View.GONE);
		viewholder.commentTwoView.setVisibility(View.GONE);
	}

	private void showCommentViews(ViewHolder viewholder) {
		viewholder.commentAuthorOneView.setVisibility(View.VISIBLE);
		viewholder.commentAuthorTwoView.setVisibility(View.VISIBLE);
		viewholder.commentOneView.setVisibility(View.VISIBLE);
		viewholder.commentTwoView.setVisibility(View.VISIBLE);
	}

	/**
	 * Caches one row's text views; clear() empties all of them before a recycled row is rebound.
	 */
	private class ViewHolder {
		TextView titleView;
		TextView contentView;
		TextView timeView;
		TextView placeView;
		TextView commentNumView;
		TextView commentAuthorOneView;
		TextView commentOneView;
		TextView commentAuthorTwoView;
		TextView commentTwoView;

		public void clear() {
			titleView.setText(null);
			contentView.setText(null);
			timeView.setText(null);
			placeView.setText(null);
			commentNumView.setText(null);
			commentAuthorOneView.setText(null);
			commentOneView.setText(null);
			commentAuthorTwoView.setText(null);
			commentTwoView.setText(null);
		}
	}

	/**
	 * Binds a button to a row position and one of the action codes; onClick switches on the code.
	 */
	private class SelectorOnClickListener implements View.OnClickListener {
		int position = -1;
		int tag = -1;

		public SelectorOnClickListener(int position, int tag) {
			this.position = position;
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			switch (tag) {
			case EDIT_TAG:
				// Editing is delegated to the listener with the log id.
				mMoodLogOnClickListener.dataEdit(((PeopleLog) getItem(position))
						.getId());
				break;
			case COMMENT_TAG:
				PeopleLog peopleLog = (PeopleLog) getItem(position);
				Intent i = new Intent(mContext, MoodCommentActivity.class);
				// NO_HISTORY drops the comment screen from the back stack once the user leaves it.
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.putExtra("logId", peopleLog.getId());
				i.putExtra("title", peopleLog.getTitle());
				mContext.startActivity(i);
				break;
			case DELETE_TAG:
				// On confirmation the row is removed locally and the list refreshed right after
				// the request is queued. onFail only shows a tip and does not restore the row.
				if (dialog == null) {
					dialog = new AlertDialog.Builder(mContext)
							.setTitle(R.string.tip)
							.setMessage(R.string.if_delete)
							.setPositiveButton(R.string.canfirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											postDeleteRequest(getItemId(position));
											mDataSource.remove(position);
											notifyDataSetChanged();

										}
									}).setNegativeButton(R.string.cancel, null);
				}
				dialog.show();
				break;
			default:
				break;
			}
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void postDeleteRequest(long itemId) {
		// Clearing drops any paging keys so the delete carries only logIds.
		mParams.clear();
		mParams.put("logIds", "" + itemId);
		// Reuses the paging sender, replacing its action and parameters. The success callback
		// ignores the result, and a failure shows the returned data as a tip.
		mHttpSender.updateParams(
				mContext.getString(R.string.action_moodlog_delete),
				HttpUtils.constructParameter(mParams), false, true,
				new HttpCallback() {
					@Override
					public void onReceive(String result, int... tag) {
					}

					@Override
					public void onFail(String data, int... tag) {
						Utils.showTip(data, false);
					}
				}, DELETE_TAG);
		HttpFactory.getInstance().execRequest(mHttpSender);
	}

	public void setMoodLogOnClickListener(
			MoodLogOnClickListener mMoodLogOnClickListener) {
		this.mMoodLogOnClickListener = mMoodLogOnClickListener;
	}

	/**
	 * Returns the last page built by getNextPage, which may be null.
	 */
	public GridPage<PeopleLog> getAdapterData() {
		return mMoodLogList;
	}

	@Override
	public GridPage<PeopleLog> getNextPage(int nextPage) {
		// Requests the given page sorted by id in descending order.
		mParams.put("page", nextPage + "");
		mParams.put("sidx", "id");
		mParams.put("sord", "desc");

		mHttpSender.updateParams(action,
				HttpUtils.constructParameter(mParams), false, true, null, -1);

		// Reset first so that a parse failure or an unknown mode returns null rather than the
		// previous page.
		mMoodLogList = null;
		// The response is parsed according to mTag.
		String result = mHttpSender.access();
		switch (mTag) {
		case TAG_MYLOG:
			try {
				// Own-log and sub-log modes parse the same GridPage<PeopleLog> shape.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
						.create();

				mMoodLogList = gson.fromJson(result,
						new TypeToken<GridPage<PeopleLog>>() {
						}.getType());

			} catch (JsonSyntaxException e) {
				// On malformed JSON a tip is shown and mMoodLogList stays null.
				Utils.showTip(R.string.error_msg_invalid, false);
			}
			break;
		case TAG_SUBLOG:
			try {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
						.create();
				mMoodLogList = gson.fromJson(result,
						new TypeToken<GridPage<PeopleLog>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				Utils.showTip(R.string.error_msg_invalid, false);
			}
			break;
		case TAG_MYCOMMENT:
			try {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
						.create();
				// Comment mode parses a page of comments and turns each into its embedded
				// PeopleLog row. The row's contents become the comment text, its address the
				// belonger, its date the comment time and its id the log id. For example, a
				// comment "Nice" on log "42" becomes a row with id "42" and content "Nice", so row
				// clicks open the commented log.
				GridPage<CommentLog> commentLogGridPage = gson.fromJson(
						result, new TypeToken<GridPage<CommentLog>>() {
						}.getType());
				mMoodLogList = new GridPage<PeopleLog>();
				PeopleLog temp;
				for (int i = 0; i < commentLogGridPage.getRows().size(); i++) {
					CommentLog commenLog = commentLogGridPage.getRows().get(i);
					temp = commenLog.getPeopleLog();
					commenLog.getPeopleLog().setContents(
							commenLog.getComments());
					commenLog.getPeopleLog().setAddress(
							commenLog.getPeopleLog().getBelonger());
					commenLog.getPeopleLog().setPublishDate(
							commenLog.getCommentTime());
					commenLog.getPeopleLog().setId(commenLog.getLogId());
					mMoodLogList.getRows().add(temp);
				}
				// Paging numbers are copied from the comment page, with the page set to the one
				// requested.
				mMoodLogList.setPage(nextPage);
				mMoodLogList.setRecords(commentLogGridPage.getRecords());
				mMoodLogList.setTotal(commentLogGridPage.getTotal());

			} catch (JsonSyntaxException e) {
				Utils.showTip(R.string.error_msg_invalid, false);
			}
			break;
		default:
			break;
		}

		// This is null when the response is empty or does not parse.
		return mMoodLogList;

	}

	/**
	 * Row callbacks: dataView comes from the row background and dataEdit from the edit button.
	 */
	public interface MoodLogOnClickListener {
		public void dataDeleted();

		public void dataEdit(String id);

		public void dataView(String id);
	}

	/**
	 * Values other than the three mode constants make getNextPage return null and make getView
	 * render rows like TAG_SUBLOG.
	 */
	public void setmTag(int mTag) {
		this.mTag = mTag;
	}

	/**
	 * Takes effect on the next getNextPage call.
	 */
	public void setAction(String action) {
		this.action = action;
	}
}
