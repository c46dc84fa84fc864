/*
 * Fills a ListView with the comments of one mood log, one row per CommentLog showing the
 * commenting user and the comment text. Each row's views are cached in a ViewHolder attached to
 * the recycled item view.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.moodlog.CommentLog;

import java.util.List;

public class MoodLogCommDetailAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, so the adapter shows later changes to this list once notifyDataSetChanged
	 * is called.
	 */
	private List<CommentLog> commentLogList;

	public MoodLogCommDetailAdapter(Context context,
			List<CommentLog> commentLogList) {
		this.mContext = context;
		this.commentLogList = commentLogList;
	}

	@Override
	public int getCount() {
		return commentLogList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentLogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply row positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		CommentLog commentLog = commentLogList.get(position);
		if (convertView == null) {
			// A null parent makes inflate return the row view itself, which then carries its
			// holder as a tag.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_moodlog_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.moodlog_detail_user);
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.moodlog_detail_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Recycled rows are blanked before the new comment's text is set.
			viewHolder.clear();
		}

		viewHolder.titleView.setText(commentLog.getCommentUser());
		viewHolder.contentView.setText(commentLog.getComments());
		return convertView;
	}

	private class ViewHolder {
		TextView titleView;
		TextView contentView;

		public void clear() {
			titleView.setText(null);
			contentView.setText(null);
		}
	}

}
