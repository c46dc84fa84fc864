package com.aldelin.sgcp.widget.pull_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.LoadingBaseAdapter;

/**
 * Pull-to-refresh list. Its inner list pages a LoadingBaseAdapter: the first page is asked for
 * when the adapter is set (unless setLoadPageWhileSetAdapter(false)), the next one whenever the
 * end of a non-empty list comes into view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		InternalListView listView = new InternalListView(context, attrs);
		// The list gets the XML attributes too; its own id keeps it apart from this view's id.
		listView.setId(android.R.id.list);
		return listView;
	}

	/** Whether setting a LoadingBaseAdapter asks for its first page at once (default true). */
	public void setLoadPageWhileSetAdapter(boolean loadPage) {
		((InternalListView) getRefreshableView()).mLoadPageWhileSetAdapter = loadPage;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected void scrollRefreshableViewToTop() {
		getRefreshableView().setSelection(0);
	}

	public static class InternalListView extends ListView implements AbsListView.OnScrollListener {

		private boolean mLoadPageWhileSetAdapter = true;
		private View mFooterView;
		private OnScrollListener mOnScrollListener;

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			super.setOnScrollListener(this);
		}

		/** The "loading" footer a LoadingBaseAdapter shows while a page loads. */
		public View getFooterView() {
			if (mFooterView == null) {
				mFooterView = LayoutInflater.from(getContext()).inflate(
						R.layout.expandablelistview_footer, this, false);
			}
			return mFooterView;
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			super.setAdapter(adapter);
			if (mLoadPageWhileSetAdapter && adapter instanceof LoadingBaseAdapter) {
				((LoadingBaseAdapter<?>) adapter).loadNextPage();
			}
		}

		@Override
		public void setOnScrollListener(OnScrollListener listener) {
			mOnScrollListener = listener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				ListAdapter adapter = getAdapter();
				if (adapter instanceof HeaderViewListAdapter) {
					adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
				}
				if (adapter instanceof LoadingBaseAdapter && adapter.getCount() > 0) {
					// Posted, because this runs inside the list's layout pass and loading adds a
					// footer to the list.
					final LoadingBaseAdapter<?> loadingAdapter = (LoadingBaseAdapter<?>) adapter;
					post(new Runnable() {
						@Override
						public void run() {
							if (getAdapter() != null) {
								loadingAdapter.loadNextPage();
							}
						}
					});
				}
			}
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
}
