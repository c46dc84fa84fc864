/*
 * Supplies the rows of a widget list of memos. The factory loads every memo from MemoDbOperate
 * when created and again whenever the widget reports a data change. Each row shows a memo title
 * and attaches a fill-in intent carrying that memo's id.
 */
package com.aldelin.sgcp.android.service;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Memo;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.database.MemoDbOperate;

import java.util.ArrayList;
import java.util.List;

public class MemoRemoteService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new ListViewRemoteFactory(this, intent);
	}

	private class ListViewRemoteFactory implements RemoteViewsFactory {

		private Context mContext;
		private List<Memo> mDataSource = new ArrayList<Memo>();

		public ListViewRemoteFactory(Context context, Intent intent) {
			this.mContext = context;
		}

		@Override
		public void onCreate() {
			// A failure here is only logged and leaves the list empty, but the same query in
			// onDataSetChanged is not caught.
			mDataSource.clear();
			try {
				MemoDbOperate operator = new MemoDbOperate(mContext);
				mDataSource.addAll(operator.query());
			} catch (Exception e) {
				Debug.Log(e);
			}
		}

		@Override
		public void onDataSetChanged() {
			mDataSource.clear();
			MemoDbOperate operator = new MemoDbOperate(mContext);
			mDataSource.addAll(operator.query());
		}

		@Override
		public void onDestroy() {
		}

		@Override
		public int getCount() {
			return mDataSource.size();
		}

		@Override
		public RemoteViews getViewAt(int position) {
			Memo memo = mDataSource.get(position);
			RemoteViews remotes = new RemoteViews(getPackageName(),
					R.layout.list_item_memo_widget);
			remotes.setTextViewText(R.id.memo_item_widget, memo.getTitle());

			final Intent fillInIntent = new Intent();
			// The fill-in extra is merged into the widget's template intent, so a tap delivers the
			// clicked memo's id.
			fillInIntent.putExtra("com.aldelin.sgcp.memolist.EXTRA_ACTION",
					memo.getId());
			remotes.setOnClickFillInIntent(R.id.memo_item_widget, fillInIntent);
			return remotes;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Returning null makes the widget host use its default loading view.
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			return mDataSource.get(position).getId();
		}

		@Override
		public boolean hasStableIds() {
			// Stable ids are backed by memo ids from getItemId, so rows keep their identity across
			// reloads.
			return true;
		}
	}
}
