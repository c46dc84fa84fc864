/*
 * Shows saved issue drafts, one row per IssueCheck, with subject, occurrence date and content
 * taken from its getIssueNew(). Each row's delete label opens a confirmation dialog that deletes
 * the draft from the local database by id, then removes it from the list and refreshes. Tapping
 * the row opens IssueEditFragment in the activity's content frame, passing it the draft,
 * Action.Add and a modify-draft title. The constructor keeps the caller's list by reference, so
 * removals here also change that list.
 */
package com.aldelin.sgcp.android.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.IssueEditFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.database.DatabaseOperate;

import java.util.ArrayList;

public class DraftIssueAdapter extends BaseAdapter {

	/**
	 * Bundle keys under which a row click passes the draft, the action and the title to
	 * IssueEditFragment.
	 */
	private static final String ISSUE_CHECK = "issueCheck";
	private static final String ACTION = "action";
	private static final String DRAFT_TITLE="draftTitle";

	private Context mContext;
	private ArrayList<IssueCheck> icList;

	public DraftIssueAdapter(Context context,
			ArrayList<IssueCheck> icCheckList) {
		super();
		this.mContext = context;
		this.icList = icCheckList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before drafts are loaded.
		return icList == null ? 0 : icList.size();
	}

	@Override
	public Object getItem(int position) {
		return icList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// Rows are recycled: the holder is built once per inflated view and stored as its tag, so
		// findViewById runs only for new rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_draftissue_item, null);
			mHolder = new ViewHolder();
			mHolder.title = (TextView) convertView
					.findViewById(R.id.issue_title);
			mHolder.issueTime = (TextView) convertView
					.findViewById(R.id.issue_time);
			mHolder.delete = (TextView) convertView
					.findViewById(R.id.issue_delete);
			mHolder.issueContent = (TextView) convertView
					.findViewById(R.id.issue_content);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.title
				.setText(icList.get(position).getIssueNew().getSubject());
		mHolder.issueTime.setText(icList.get(position).getIssueNew()
				.getOccurDate());
		mHolder.issueContent.setText(icList.get(position).getIssueNew()
				.getIssueContent());
		// A new listener is set on every bind, replacing the one from the row's earlier position,
		// so the captured position matches the draft now shown.
		mHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog alertDialog = new AlertDialog.Builder(mContext)
						.setMessage(Utils.getString(R.string.delete_issue_draft))
						.setPositiveButton(Utils.getString(R.string.issue_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										DatabaseOperate dbo = new DatabaseOperate(
												mContext);

										// deleteIssueDraft returns a count, and the success tip is
										// shown only when it is above zero; the entry is removed
										// from the in-memory list in either case.
										int i = dbo.deleteIssueDraft(icList.get(position).getId());
										if (i > 0) {
											Utils.showTip(Utils.getString(R.string.delete_success), false);
										}
										icList.remove(position);
										// Refreshing makes later rows shift up and rebind, so
										// their listeners capture the new positions.
										notifyDataSetChanged();
										}
								})
						.setNegativeButton(Utils.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									// Cancel only closes the dialog.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();
				alertDialog.show();
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast requires the adapter's context to be a FragmentActivity whose layout
				// contains R.id.content_frame.
				FragmentTransaction fragmentTransaction = ((FragmentActivity) mContext)
						.getSupportFragmentManager().beginTransaction();
				IssueEditFragment ief = new IssueEditFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable(ISSUE_CHECK, icList.get(position));
				bundle.putSerializable(ACTION, Action.Add);
				bundle.putString(DRAFT_TITLE, Utils.getString(R.string.modify_issue_draft));
				ief.setArguments(bundle);
				fragmentTransaction.replace(R.id.content_frame, ief);
				// Adding the transaction to the back stack lets Back return to this draft list.
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
		});

		return convertView;
	}

	/**
	 * Caches the four text views of one row.
	 */
	private class ViewHolder {
		private TextView title;
		private TextView issueTime;
		private TextView delete;
		private TextView issueContent;
	}
}
