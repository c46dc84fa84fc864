/*
 * Lists an issue's processing log, one row per IssueLogNew. Each row shows an HTML-parsed title
 * built from the handler name, a localized connector, the deal time and the description, then the
 * left message or a no-message text. When the entry has attachments, the row also shows their file
 * names joined by commas. Tapping those names opens a BaseDialog that holds a
 * DiscoverIssueAttachmentView filled from that entry's files, with its buttons disabled and
 * hidden.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.widget.attachments.DiscoverIssueAttachmentView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.util.List;

public class IssueFlowAdapter extends BaseAdapter {

	private Context mContext;
	private List<IssueLogNew> list;

	public IssueFlowAdapter(Context mContext, List<IssueLogNew> issueLogNews) {

		super();
		this.mContext = mContext;
		this.list = issueLogNews;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the log entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/***
	 * messageStr 留言信息 issueLogAttachFiles 附件集合
	 */

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.issue_flow_layout_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.message = (TextView) convertView
					.findViewById(R.id.message);
			viewHolder.annex = (TextView) convertView.findViewById(R.id.annex);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The parts are joined with no separators and parsed by Html.fromHtml, so markup in the
		// name or description is rendered, not shown as text.
		String titleStr = list.get(position).getDealUserName()
				+ Utils.getString(R.string.in)
				+ list.get(position).getDealTime()
				+ list.get(position).getDealDescription();
		viewHolder.title.setText(Html.fromHtml(titleStr));
		String messageStr = list.get(position).getContent();
		// Null and empty content both show the no-message text.
		if (messageStr == null || messageStr.equals("")) {
			viewHolder.message.setText(Utils
					.getString(R.string.leave_no_message));
		} else {
			viewHolder.message.setText(Utils.getString(R.string.leave_message)
					+ messageStr);
		}

		// Lets a long message scroll inside its own view.
		viewHolder.message.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		// Final so the click listener below captures this row's own file list.
		final List<AttachFile> issueLogAttachFiles = list.get(position)
				.getThisIssueLogAttachFiles();
		if (issueLogAttachFiles != null && issueLogAttachFiles.size() > 0) {
			viewHolder.annex.setVisibility(View.VISIBLE);
			// Each name gets a trailing comma and the last one is cut off: files "a.jpg" and
			// "b.mp3" give "a.jpg,b.mp3".
			StringBuilder nameBuilder = new StringBuilder();
			for (int i = 0; i < issueLogAttachFiles.size(); i++) {
				nameBuilder.append(issueLogAttachFiles.get(i).getFileName()
						+ ",");
			}
			// This branch is reached only with at least one file, so the builder is never empty
			// here.
			String name = nameBuilder.substring(0, nameBuilder.length() - 1);
			viewHolder.annex.setText(name);
		} else {
			viewHolder.annex.setVisibility(View.GONE);
		}
		// The listener is set even when the label is hidden; a GONE view gets no taps.
		viewHolder.annex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAttachFileDialog(issueLogAttachFiles);

			}
		});
		return convertView;
	}

	private void showAttachFileDialog(List<AttachFile> attachFileList) {
		View mIssueFlowDialogContentView;
		mIssueFlowDialogContentView = LayoutInflater.from(mContext).inflate(
				R.layout.issue_flow_dialog_layout, null);
		DiscoverIssueAttachmentView attachmentView = (DiscoverIssueAttachmentView) mIssueFlowDialogContentView
				.findViewById(R.id.discover_issue_flow_dialog_attachment_viewId);
		// Buttons are disabled and their layout hidden before the files are loaded into the view.
		attachmentView.disableAttachmentBtns();
		attachmentView.setButtonLayoutVisible(View.GONE);
		attachmentView.convertFileToAttachments(attachFileList);
		attachmentView.covertRecordLancherFile(attachFileList);
		BaseDialog.Builder b = new BaseDialog.Builder(mContext);
		b.setDialogContentView(mIssueFlowDialogContentView)

		.setContentPadding(
				(int) (mContext.getResources().getDimension(R.dimen.widget_medium)))
				.addCloseIcon()
				.setTitle(mContext.getString(R.string.attachment))
				.setCancelable(false).create();
		b.show();
	}

	/**
	 * Caches the three text views of one row.
	 */
	class ViewHolder {
		public TextView title;
		public TextView message;
		public TextView annex;
	}
}
