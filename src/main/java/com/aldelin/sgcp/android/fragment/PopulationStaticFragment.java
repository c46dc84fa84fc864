/*
 * Shows a line chart and a pie chart filled with fixed sample figures written into the code, using
 * MPAndroidChart. Leaving the screen, either through the return menu item or the back key, pops
 * the activity's fragment back stack.
 */
package com.aldelin.sgcp.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.XLabels;
import com.aldelin.sgcp.R;

import java.util.ArrayList;

/***
 * 人口动态变化 人口统计
 * 
 */
public class PopulationStaticFragment extends Fragment {
	private View mContentView;
	private LineChart mLineChart;
	private PieChart mPieChart;
	/**
	 * Makes the 2x horizontal zoom happen only once per fragment instance, even if onCreateView
	 * runs again.
	 */
	private boolean isZoom = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Inflating with a null root means the layout's root layout parameters are not applied.
		mContentView = inflater.inflate(
				R.layout.fragment_population_static_layout, null);
		initView();
		return mContentView;
	}

	private void initView() {
		mLineChart = (LineChart) mContentView.findViewById(R.id.lineChartView);
		mPieChart = (PieChart) mContentView.findViewById(R.id.chart_pie_float);
		setPieChart();
		setChartLine();
		generatePieData();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_issue_edit, menu);
		// Hides the second item of menu_issue_edit, so that menu must have at least two items.
		menu.getItem(1).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.issue_menu_return:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so the root view takes focus again and can receive the back key.
		getFocus();
	}

	/********************************************************
	 * 表格线 line chart
	 *******************************************************/
	private void setChartLine() {

		mLineChart.setDrawYValues(true);

		mLineChart.setDescription("");

		mLineChart.setDrawVerticalGrid(false);

		mLineChart.setDrawGridBackground(false);

		mLineChart.setUnit(" 人");

		XLabels xl = mLineChart.getXLabels();
		xl.setCenterXLabelText(true);
		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		// Zoom scales x by 2 and y by 1 around the point (1, 1), so about half of the five points
		// are visible at once.
		mLineChart.getYLabels().setLabelCount(4);

		if (isZoom) {
			mLineChart.zoom(2, 1, 1, 1);
			isZoom = false;
		}
		mLineChart.setData(generateLineData());
		mLineChart.animateX(1000);

	}

	public LineData generateLineData() {
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Entry> entries = new ArrayList<Entry>();
		ArrayList<Integer> data = new ArrayList<Integer>();
		// Produces labels 0月 to 4月 with values 10, 15, 30, 45 and 67 at x index i. The log line
		// prints 25 (10 + 15) on each of the five passes.
		for (int i = 0; i < 5; i++) {
			labels.add(i + "月");
			int[] data1 = { 10, 15, 30, 45, 67 };
			data.add(data1[i]);
			Log.e("TAG", (data1[0] + data1[1]) + "");
			entries.add(new Entry(data.get(i), i));
		}

		LineDataSet d = new LineDataSet(entries, "人口趋势");
		d.setLineWidth(3f);
		d.setCircleSize(5f);
		d.setHighLightColor(Color.rgb(244, 117, 117));
		d.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		d.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		return new LineData(labels, d);

	}

	/********************************************************
	 * 表格饼
	 *******************************************************/
	private void setPieChart() {

		// The hole takes 60 percent of the radius, and percent values make each slice show its
		// share, for example 20 of 170 is about 11.8 percent.
		mPieChart.setHoleColorTransparent(true);

		mPieChart.setHoleRadius(60f);

		mPieChart.setDescription("");
		mPieChart.setDrawYValues(true);

		mPieChart.setDrawCenterText(true);

		mPieChart.setDrawHoleEnabled(true);

		mPieChart.setRotationAngle(0);

		mPieChart.setDrawXValues(true);

		mPieChart.setRotationEnabled(true);

		mPieChart.setUsePercentValues(true);

		mPieChart.animateXY(1500, 1500);

	}

	private void generatePieData() {

		ArrayList<String> type = new ArrayList<String>();
		ArrayList<String> piedata = new ArrayList<String>();
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		String[] mdata = { "20", "10", "30", "50", "60" };
		String[] mtype = { "常住", "流动", "境外", "特殊", "三无" };
		for (int i = 0; i < mdata.length; i++) {
			piedata.add(mdata[i]);
			type.add(mtype[i]);
		}

		for (int i = 0; i < piedata.size(); i++) {
			// The string figures are parsed as floats; Entry takes the value first and the x index
			// second.
			yVals1.add(new Entry(Float.valueOf(piedata.get(i)), i));
		}
		ArrayList<String> xVals = new ArrayList<String>();
		xVals.addAll(type);

		PieDataSet set1 = new PieDataSet(yVals1, "");
		set1.setSliceSpace(3f);// 块与块的间距
		// The colors from five templates plus holo blue are added in order, and the slices take
		// their colors from the start of this list.
		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		set1.setColors(colors);
		PieData data = new PieData(xVals, set1);

		mPieChart.setData(data);

		// undo all highlights
		mPieChart.highlightValues(null);

		// Redraws after the new data is set and the highlight is cleared.
		mPieChart.invalidate();

	}

	/** 点击返回按钮 进行焦点处理 */
	private void getFocus() { // 获取焦点
		// Focusable-in-touch-mode is needed for the view to take focus and receive key events.
		// Only the back key's ACTION_UP is consumed; every other event returns false.
		mContentView.setFocusableInTouchMode(true);
		mContentView.requestFocus();
		mContentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isConsumed = false;
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {

					getActivity().getSupportFragmentManager().popBackStack();
					isConsumed = true;

				}
				return isConsumed;
			}
		});

	}
}
