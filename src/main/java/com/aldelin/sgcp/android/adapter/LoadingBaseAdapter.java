/*
 * Base for lists that fetch data page by page. loadNextPage starts an AsyncTask that shows a
 * loading footer, calls the subclass's getNextPage off the UI thread with the next page number,
 * appends the rows to mDataSource and refreshes. Loading stops once a page comes back empty or the
 * page counter reaches the server's total; an empty first page adds a no-data footer instead.
 * resetAdapterAndRefresh clears the data, cancels a running task, removes footers and starts again
 * from page 1.
 */
package com.aldelin.sgcp.android.adapter;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础的数据源带分页列表Adapter
 * 
 */
public abstract class LoadingBaseAdapter<T> extends BaseAdapter {

	protected ListView mListView;

	private View mFootView;// 底部可移除
	private View mBottomView;// 加载完毕数据后的底部

	/**
	 * Set from GridPage.getTotal after each page and compared with mCurrentPage to detect the last
	 * page.
	 */
	private int mTotal = 0;// 总页数
	private int mCurrentPage = 0;// 当前已经加载到第几页

	private boolean isNoMoreData = false;// 是否没有更多数据

	/**
	 * Starts as an idle task, so the first loadNextPage call passes the isExecuting check. Each
	 * load builds a fresh task because an AsyncTask runs only once.
	 */
	private LoadNextPage mLoadPageTask = new LoadNextPage();// 每次新建一个请求所显示的task

	protected List<T> mDataSource = new ArrayList<T>();

	public LoadingBaseAdapter(ListView listView) {
		this.mListView = listView;
        // For a pull-to-refresh inner list, that list's own footer is used as the loading footer.
        if (mListView instanceof PullToRefreshListView.InternalListView) {
            mFootView = ((PullToRefreshListView.InternalListView)mListView).getFooterView();
        }
	}

	/**
	 * 加载下一个新的页面
	 */
	public boolean loadNextPage() {
		// Returns false while a load is running or after the last page, so repeated triggers start
		// at most one request.
		if (!isNoMoreData && mLoadPageTask != null
				&& !mLoadPageTask.isExecuting()) {
			mLoadPageTask = new LoadNextPage();
			mLoadPageTask.execute();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Flags the task so its result is discarded, then asks AsyncTask to cancel it with
	 * interruption.
	 */
	public boolean cancelTask() {
		mLoadPageTask.cancelTask();
		return mLoadPageTask.cancel(true);
	}

	/**
	 * 清楚下拉刷新条目并重新请求加载数据
	 */
	public void resetAdapterAndRefresh() {
		// The counter is reset before the new task, so the next request asks for page 1.
		mCurrentPage = 0;
		clearDataCache();
		if (mLoadPageTask.isExecuting()) {
			mListView.removeFooterView(mFootView);
			cancelTask();
		}
		if (isNoMoreData) {
			mListView.removeFooterView(mBottomView);
		}
		isNoMoreData = false;
		loadNextPage();
	}

	/**
	 * 清理数据缓存
	 */
	public void clearDataCache() {
		mDataSource.clear();
		notifyDataSetChanged();
	}

	public abstract GridPage<T> getNextPage(int page);

	public View getBottomView() {
		return mBottomView;
	}

	private class LoadNextPage extends AsyncTask<Void, Integer, GridPage<T>> {

		private boolean executing = false;
		/**
		 * cancelTask clears this; doInBackground then returns null and the loading footer is left
		 * in place.
		 */
		private boolean returnResult = true;

		public boolean isExecuting() {
			return executing;
		}

		public void cancelTask() {
			if (executing) {
				returnResult = false;
				executing = false;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Adds the loading footer only when the list has no footer yet.
			if (mListView.getFooterViewsCount() == 0) {
				mFootView = LayoutInflater.from(mListView.getContext()).inflate(
						R.layout.expandablelistview_footer, null);
				mListView.addFooterView(mFootView, null, false);
			}
			// Scrolls so the footer is in view.
			mListView.setSelection(mListView.getLastVisiblePosition()
					+ mListView.getFooterViewsCount());
			executing = true;
		}

		@Override
		protected GridPage<T> doInBackground(Void... params) {
			// Increments on the background thread before the request: after page 3 has loaded, the
			// next call asks for page 4.
			mCurrentPage++;
			GridPage<T> result = getNextPage(mCurrentPage);
			if (!returnResult) {
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(GridPage<T> result) {
			executing = false;
			if (returnResult) {
				mListView.removeFooterView(mFootView);
			}
			if (result != null) {
				// An empty first page sets isNoMoreData, adds the no-data footer and returns
				// before mTotal is read. An empty later page falls through and adds no rows.
				if (result.getRows() != null && result.getRows().size() == 0) {
					isNoMoreData = true;
					if (mCurrentPage == 1) {
						mBottomView = LayoutInflater.from(
								mListView.getContext()).inflate(
								R.layout.common_list_no_data_tip_layout, null);
						mListView.addFooterView(mBottomView);
						return;
					}
				}
				if (result.getRows() != null) {
					mDataSource.addAll(result.getRows());
				}
				mTotal = (int) result.getTotal();
				// Example: with a total of 3, loading page 3 sets isNoMoreData, so later
				// loadNextPage calls return false.
				if (mTotal == mCurrentPage) {
					isNoMoreData = true;
				}
				notifyDataSetChanged();
			}
		}
	}
}
