/*
 * Shows staff statistics for the current organisation as a StatisticsView chart. The data is a
 * JSON string, first taken from the "statistics" argument in onCreate and later from server
 * replies. initData turns it into the percentages, labels and total held in items, type and total,
 * which the view reads. Date changes come from the view itself or from a date-range screen through
 * onActivityResult. Both paths go through requestData, which adds the org id, shows a progress
 * dialog and refreshes the view when the reply arrives.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.StatisticsViewState;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.statistics.OnDateChangedLinstener;
import com.aldelin.sgcp.widget.statistics.StatisticsView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 这是人员的统计模块
 */
public class PersonStatisticsFragment extends Fragment implements
		OnDateChangedLinstener {

	/**
	 * Each entry is one category's share of total as a percentage, matched by index with the label
	 * in type.
	 */
	private float[] items;
	private String[] type;
	private int total;
	private StatisticsView mView;

	/**
	 * The latest raw JSON, from the arguments or from a server reply; initData always parses this
	 * field.
	 */
	private String mStatistics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (null != b) {
			mStatistics = b.getString("statistics");
			// The data is parsed before onCreateView so the view is built with it. Without
			// arguments, items and type stay null and total stays 0.
			initData();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = new StatisticsView(this, items, total, type,
				StatisticsViewState.today);
		mView.setDateChangedListener(this);
		return mView;
	}

	/**
	 * 接受从选择时间段返回的时间数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String startDate = data.getStringExtra("startDate");
			String endDate = data.getStringExtra("endDate");
			mView.setStatisticsViewState(StatisticsViewState.timestamp);
			mView.setStartDate(startDate);
			mView.setEndDate(endDate);
			mView.freshDate();
			HashMap<String, String> params = new HashMap<String, String>();
			// Dates from the range screen get a midnight time suffix. onDateChanged sends the
			// view's strings unchanged.
			params.put("startDate", startDate + " 00:00:00");
			params.put("endDate", endDate + " 00:00:00");
			requestData(params, getActivity());
		}
	}

	/**
	 * 进行数据的初始化，将原始数据进行处理
	 */
	private void initData() {
		try {
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			// 得到hashmap对象
			HashMap<String, String> map = gson.fromJson(mStatistics,
					HashMap.class);
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();

			// The "all" entry holds the overall total. Only the text before the first dot is
			// parsed, so "12.0" gives 12.
			String str = map.get("all");
			total = Integer.valueOf(str.substring(0, str.indexOf(".")));

			// Every key except "all" gets one slot, which is why the length is the map size minus
			// one.
			items = new float[map.size() - 1];
			type = new String[map.size() - 1];
			int i = 0;
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				if (!key.equals("all")) {
					// For example, a value of "3.0" with a total of 12 gives 3 * 100 / 12 = 25.
					items[i] = Float.valueOf(entry.getValue()) * 100 / total;
					type[i++] = key;
				}

			}
			// Non-zero shares are packed to the front in their original order. Slots from j onward
			// keep the array defaults, 0 and null.
			float[] tempItems = new float[items.length];
			String[] tempType = new String[items.length];
			int j = 0;
			for (int k = 0; k < items.length; k++) {
				if (items[k] != 0) {
					tempItems[j] = items[k];
					tempType[j] = type[k];
					j++;
				}
			}
			items = tempItems;
			type = tempType;

		} catch (Exception e) {
			// A parse failure is only logged, and the fields keep whatever was assigned before it.
			e.printStackTrace();
		}

	}

	/**
	 * 获取人员的统计数据
	 * 
	 * @param params
	 * @param context
	 */
	public void requestData(HashMap<String, String> params, Context context) {
		// The org id is added to the caller's map, which is changed in place.
		params.put("orgId", ""
				+ CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		final Dialog mDialog = Utils.showNativeProgressDialog(getActivity());
		HttpFactory.getDialogInstance(context).execRequest(
				new HttpSender(context,
						HttpFactory.getInstance().getHttpClient(), context
								.getString(R.string.action_getperson_statistics),
						HttpUtils.constructParameter(params), null, false,
						true, new HttpCallback() {

							@Override
							public void onReceive(String result, int... tags) {
								// The reply replaces mStatistics and is pushed into the view. The
								// finally block dismisses the dialog whether this succeeds or
								// throws.
								try {
									mStatistics = result;
									initData();
									mView.setItems(items);
									mView.setTotal(total);
									mView.setType(type);
									mView.freshView();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									mDialog.dismiss();
								}
							}

							@Override
							public void onFail(String result, int... tags) {
								// On failure only the dialog is closed, and the view keeps its
								// previous data.
								mDialog.dismiss();
							}
						}));
	}

	/**
	 * 当时间选择改动，向服务发送查询人员统计
	 */
	@Override
	public void onDateChanged(String startDate, String endDate) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		requestData(params, getActivity());
	}

	@Override
	public void onClassChanged(StatisticsViewState state, int year, int month) {
	}
}
