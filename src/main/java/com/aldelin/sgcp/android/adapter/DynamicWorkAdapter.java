/*
 * Loads job-content entries page by page from a server, building on LoadingBaseAdapter, which
 * calls getNextPage from its background task. Callers first set the request action and extra
 * parameters with setAction. Each request sends the page number, descending sort and those
 * parameters through HttpSender, parses the JSON reply into a GridPage with dates as yyyy-MM-dd,
 * and records how many rows came back. When a page has no rows, the OnDynamicClickListener is told
 * so the screen can show a no-data tip.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.JobContent;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.HashMap;
import java.util.List;

public class DynamicWorkAdapter extends LoadingBaseAdapter<JobContent> {

	/**
	 * Holds the row bound most recently; every getView call overwrites it, so it is valid only
	 * within that call.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * Request path given to HttpSender; it stays empty until setAction is called.
	 */
	private String action = "";
	/**
	 * Row count of the last parsed page, which setDynamicSise can also set.
	 */
	private int size = 0;

	private Context mContext;

	/**
	 * Extra parameters from setAction. They are merged after page and sord, so the same keys here
	 * override those two.
	 */
	private HashMap<String, String> mParams;

	public DynamicWorkAdapter(ListView listView) {
		super(listView);
		mContext = listView.getContext();
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action, HashMap<String, String> formatMap) {
		this.action = action;
		this.mParams = formatMap;
	}

	@Override
	public int getCount() {

		// This runs on every getCount call, so the list's enabled state follows the data after
		// each notifyDataSetChanged.
		if (mDataSource.size() <= 0) {
			mListView.setEnabled(false);
		} else {
			mListView.setEnabled(true);
		}
		return mDataSource != null ? mDataSource.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clears the three texts of a recycled row before it is refilled; convertView is not used.
	 */
	private void resetViewHolder(ViewHolder viewHolder, View convertView) {
		viewHolder.title.setText(null);
		viewHolder.content.setText(null);
		viewHolder.time.setText(null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_dynamicwork_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.dynamicwork_title);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.dynamicwork_content);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.dynamicwork_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			resetViewHolder(viewHolder, convertView);
		}

		viewHolder.title.setText(mDataSource.get(position).getJobContentTitle());
		viewHolder.content.setText(mDataSource.get(position).getJobContentMatter());
		viewHolder.time.setText(mDataSource.get(position).getCreateDate());
		return convertView;
	}



	@Override
	public GridPage<JobContent> getNextPage(int page) {
		// Example: page 2 with setAction parameters {"x"="1"} sends page=2, sord=desc, x=1.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("sord", "desc");
		if (mParams != null) {
			params.putAll(mParams);
		}
		GridPage<JobContent> mIssueList = null;

		// Dates in the reply must match yyyy-MM-dd, or parsing throws; the catch below then leaves
		// the page null.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

		HttpSender httpSender = new HttpSender(mContext, HttpFactory
				.getInstance().getHttpClient(), action,
				HttpUtils.constructParameter(params), null, false, false, null,
				new int[] { 0 });

		// access() returns the reply body directly. getNextPage is called from the base class's
		// doInBackground, so the request runs off the UI thread.
		String result = httpSender.access();
		// A null or empty reply skips parsing and returns null, which the base class treats as no
		// page.
		if (result != null && !result.equals("")) {
			try {
				mIssueList = gson.fromJson(result,
						new TypeToken<GridPage<JobContent>>() {
						}.getType());
				size = mIssueList.getRows().size();
				// This callback fires on the loading task's background thread, not the UI thread.
				if (size == 0) {
					onClick.onShowNoDataTip();
				}
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		}

		return mIssueList;
	}

	public void setDynamicSise(int size) {
		this.size = size;
	}

	public int getDynamicSize() {
		return size;
	}

	/**
	 * Keeps its own position and data list, separate from the adapter's mDataSource; setDatas
	 * stores the list and refreshes the adapter.
	 */
	private class myClickListener implements View.OnClickListener {

		private int position;
		private List<JobContent> mDataSource;

		public myClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			}
		}

		@SuppressWarnings("unused")
		private void initPopupWindow() {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_issue_item_popuwindow, null);

			// The popup width is one third of the first value of Utils.getScreenInfo().
			PopupWindow mPopupWindow = new PopupWindow(view,
					Utils.getScreenInfo()[0] / 3,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			mPopupWindow.setOutsideTouchable(true);

		}

		@SuppressWarnings("unused")
		public List<JobContent> getDatas() {
			return mDataSource;
		}

		public void setDatas(List<JobContent> data) {
			this.mDataSource = data;
			notifyDataSetChanged();
		}

	}

	/**
	 * Receiver of the no-data callback, set through setOnfinish.
	 */
	public OnDynamicClickListener onClick;

	/**
	 * 加载结果无数据时回调
	 */
	public interface OnDynamicClickListener {
		public void onShowNoDataTip();
	}

	public OnDynamicClickListener getOnfinish() {
		return onClick;
	}

	public void setOnfinish(OnDynamicClickListener onfinish) {
		this.onClick = onfinish;
	}

	/**
	 * Caches the three text views of one row.
	 */
	private class ViewHolder {
		private TextView title;
		private TextView content;
		private TextView time;
	}
}
