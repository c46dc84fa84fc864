/*
 * Lets the user pick a start date and an end date with six year, month and day number pickers, and
 * returns both to the calling activity as "year-month-day" strings. onCreate reads the device's
 * current date and the year and month bounds from the intent extras. initView then sets each
 * picker's range and first value and registers this activity as the change listener. onValueChange
 * narrows the dependent pickers as the user scrolls: a year change resets the month range, a month
 * change resets the day maximum, and a day wrap past the maximum shifts the month. onClick checks
 * that the end is not before the start, then sets RESULT_OK and finishes.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.widget.datepicker.NumberPicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 选择时间界面
 * 
 */
public class SelectDateActivity extends ActionBarActivity implements
		View.OnClickListener, NumberPicker.OnValueChangeListener {

	private NumberPicker startYear;
	private NumberPicker startMonth;
	private NumberPicker startDay;
	private NumberPicker endYear;
	private NumberPicker endMonth;
	private NumberPicker endDay;
	/**
	 * Today's date from the device calendar, with the month converted to 1–12; used as the upper
	 * bounds when the current year or month is selected.
	 */
	private int mSysYear;
	private int mSysMonth;
	private int mSysDay;
	/**
	 * Lower bounds read from the "minYear" and "minMonth" extras, or -1 when the caller omits
	 * them.
	 */
	private int minYear;
	private int minMonth;
	private View view;
	/**
	 * Upper bounds read from the "maxYear" and "maxMonth" extras, or -1 when absent.
	 */
	private int maxYear;
	private int maxMonth;

	/**
	 * Months with 31 days; months_little holds those with 30, and any month in neither list is
	 * treated as February. Lookups compare against the unpadded decimal string of the month, so
	 * entries must not gain leading zeros.
	 */
	private String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	private String[] months_little = { "4", "6", "9", "11" };

	/**
	 * Fixed-size list views over the arrays, so month lengths can be tested with contains().
	 */
	final List<String> list_big = Arrays.asList(months_big);
	final List<String> list_little = Arrays.asList(months_little);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated into the view field, which the button lookup and initView search;
		// setContentView below attaches this same view.
		view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.activity_select_time_layout, null);
		Button btn = (Button) view.findViewById(R.id.btn_datetime_sure);
		btn.setOnClickListener(this);
		final Calendar calendar = Calendar.getInstance();
		mSysYear = calendar.get(Calendar.YEAR);
		mSysMonth = calendar.get(Calendar.MONTH) + 1;// Java月份从0开始算
		mSysDay = calendar.get(Calendar.DAY_OF_MONTH);

		Intent i = getIntent();
		// A missing extra yields -1, which initView passes straight to the pickers as a bound.
		minYear = i.getIntExtra("minYear", -1);
		minMonth = i.getIntExtra("minMonth", -1);
		maxYear = i.getIntExtra("maxYear", -1);
		maxMonth = i.getIntExtra("maxMonth", -1);
		setContentView(view);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("自定义");
		// initView must run after the extras are read, because it uses minYear, maxYear and
		// minMonth as picker bounds.
		initView();

	}

	private void initView() {
		startYear = (NumberPicker) view.findViewById(R.id.start_year);
		startMonth = (NumberPicker) view.findViewById(R.id.start_month);
		startDay = (NumberPicker) view.findViewById(R.id.start_day);
		endYear = (NumberPicker) view.findViewById(R.id.end_year);
		endMonth = (NumberPicker) view.findViewById(R.id.end_month);
		endDay = (NumberPicker) view.findViewById(R.id.end_day);

		startYear.setLabel("年");
		startYear.setMinValue(minYear);
		startYear.setMaxValue(maxYear);
		startYear.setFocusable(true);
		startYear.setFocusableInTouchMode(true);
		startYear.setOnValueChangedListener(SelectDateActivity.this);

		startMonth.setLabel("月");
		startMonth.setMinValue(minMonth);
		startMonth.setMaxValue(12);
		startMonth.setFocusable(true);
		startMonth.setFocusableInTouchMode(true);
		startMonth.setValue(mSysMonth);
		startMonth.setOnValueChangedListener(SelectDateActivity.this);

		startDay.setLabel("日");
		startDay.setMinValue(1);
		// The first day maximum follows the length of today's month. For example, a month of 4 is
		// in list_little, so the maximum is 30. For February the leap test uses minYear: one
		// divisible by 400 gives 29, and one divisible by 100 but not by 400 gives 28.
		if (list_big.contains(String.valueOf(mSysMonth))) {// 大月
			startDay.setMaxValue(31);
		} else if (list_little.contains(String.valueOf(mSysMonth))) {// 小月
			startDay.setMaxValue(30);
		} else {// 二月，按是否闰年区分
			if ((minYear % 4 == 0 && minYear % 100 != 0) || minYear % 400 == 0) {
				startDay.setMaxValue(29);
			} else {
				startDay.setMaxValue(28);
			}
		}
		startDay.setFocusable(true);
		startDay.setFocusableInTouchMode(true);
		startDay.setValue(mSysDay);
		startDay.setOnValueChangedListener(SelectDateActivity.this);

		endYear.setMinValue(minYear);
		endYear.setMaxValue(maxYear);
		endYear.setLabel("年");
		endYear.setFocusable(true);
		endYear.setFocusableInTouchMode(true);
		// The end year starts at the current year, and the end month and day are capped at and set
		// to today's month and day, so the first end date shown is today.
		endYear.setValue(mSysYear);
		endYear.setOnValueChangedListener(SelectDateActivity.this);

		endMonth.setMinValue(1);
		endMonth.setMaxValue(mSysMonth);
		endMonth.setLabel("月");

		endMonth.setFocusable(true);
		endMonth.setFocusableInTouchMode(true);
		endMonth.setValue(mSysMonth);
		endMonth.setOnValueChangedListener(SelectDateActivity.this);

		endDay.setLabel("日");
		endDay.setMinValue(1);
		endDay.setMaxValue(mSysDay);
		endDay.setFocusable(true);
		endDay.setFocusableInTouchMode(true);
		endDay.setValue(mSysDay);
		endDay.setOnValueChangedListener(SelectDateActivity.this);

	}

	@Override
	public void onValueChange(NumberPicker oPicker, int oldVal, int val,
			EditText v) {
		// Dispatches on the id of the picker that changed; each branch adjusts the range of the
		// next finer picker of the same date.
		switch (oPicker.getId()) {
		case R.id.start_year:
			// 当前年，月只能选择到当前月
			if (val == mSysYear) {
				startMonth.setMinValue(1);
				startMonth.setMaxValue(mSysMonth);
			} else {
				// 其他年份，月从外面传进来的界限月份开始
				startMonth.setMinValue(minMonth);
				startMonth.setMaxValue(12);
			}
			break;
		case R.id.start_month:
			// Today's month in the current year caps the day at today's day; otherwise the month's
			// length applies. February uses the Gregorian rule, divisible by 4 and not by 100, or
			// by 400: a start year of 1900 gives 28.
			if (startYear.getValue() == mSysYear && val == mSysMonth) {// 当年当月
				startDay.setMaxValue(mSysDay);
			} else if (list_big.contains(val + "")) {// 大月
				startDay.setMaxValue(31);
			} else if (list_little.contains(val + "")) {// 小月
				startDay.setMaxValue(30);
			} else {// 二月，按是否闰年区分
				if ((startYear.getValue() % 4 == 0 && startYear.getValue() % 100 != 0)
						|| startYear.getValue() % 400 == 0) {
					startDay.setMaxValue(29);
				} else {
					startDay.setMaxValue(28);
				}
			}
			break;
		case R.id.start_day:
			// Handles wrap-around. Scrolling from the maximum day to 1 moves the month forward
			// one, and from 1 to the maximum moves it back. Example: the day maximum is 30 and the
			// month is 4; going from 30 to 1 sets the month to 5, and the call below then raises
			// the day maximum to 31.
			if (val == 1 && oldVal == startDay.getMaxValue()) {
				startMonth.setValue(startMonth.getValue() + 1);
				// The month branch is called directly, with the previous month as oldVal and null
				// for the EditText, which that branch never reads.
				onValueChange(startMonth, startMonth.getValue() - 1,
						startMonth.getValue(), null);
			} else if (oldVal == 1 && val == startDay.getMaxValue()) {
				startMonth.setValue(startMonth.getValue() - 1);
				onValueChange(startMonth, startMonth.getValue() + 1,
						startMonth.getValue(), null);
			}
			break;
		case R.id.end_year:
			// Same rule as start_year, applied to the end month picker.
			if (val == mSysYear) {
				endMonth.setMinValue(1);
				endMonth.setMaxValue(mSysMonth);
			} else {
				endMonth.setMinValue(minMonth);
				endMonth.setMaxValue(12);
			}
			break;
		case R.id.end_month:
			if (endYear.getValue() == mSysYear && val == mSysMonth) {// 当年当月
				endDay.setMaxValue(mSysDay);
			} else if (list_big.contains(val + "")) {// 大月
				endDay.setMaxValue(31);
			} else if (list_little.contains(val + "")) {// 小月
				endDay.setMaxValue(30);
			} else {// 二月，按是否闰年区分
				if ((endYear.getValue() % 4 == 0 && endYear.getValue() % 100 != 0)
						|| endYear.getValue() % 400 == 0) {
					endDay.setMaxValue(29);
				} else {
					endDay.setMaxValue(28);
				}
			}
			break;
		case R.id.end_day:
			// Same wrap-around handling as start_day, applied to the end month.
			if (val == 1 && oldVal == endDay.getMaxValue()) {
				endMonth.setValue(endMonth.getValue() + 1);
				onValueChange(endMonth, endMonth.getValue() - 1,
						endMonth.getValue(), null);
			} else if (oldVal == 1 && val == endDay.getMaxValue()) {
				endMonth.setValue(endMonth.getValue() - 1);
				onValueChange(endMonth, endMonth.getValue() + 1,
						endMonth.getValue(), null);

			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_datetime_sure) {
			// Compares year first, then month, then day. If the start is later, a tip is shown and
			// the screen stays open.
			if (startYear.getValue() > endYear.getValue()) {
				Utils.showTip("截止时间不能小于起始时间", false);
			} else if (startYear.getValue() == endYear.getValue()
					&& startMonth.getValue() > endMonth.getValue()) {
				Utils.showTip("截止时间不能小于起始时间", false);
			} else if (startYear.getValue() == endYear.getValue()
					&& startMonth.getValue() == endMonth.getValue()
					&& startDay.getValue() > endDay.getValue()) {
				Utils.showTip("截止时间不能小于起始时间", false);
			} else {
				// Parts are joined without zero padding, so month 3 and day 7 give "-3-7".
				String startDate = startYear.getValue() + "-"
						+ startMonth.getValue() + "-" + startDay.getValue();
				String endDate = endYear.getValue() + "-"
						+ endMonth.getValue() + "-" + endDay.getValue();
				Intent data = new Intent();
				data.putExtra("startDate", startDate);
				data.putExtra("endDate", endDate);
				// The caller receives the two strings in the "startDate" and "endDate" extras
				// along with RESULT_OK.
				this.setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both the app's R.id.home and the platform's android.R.id.home close the screen; every
		// item returns true and so counts as handled.
		if (item.getItemId() == R.id.home
				|| item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
