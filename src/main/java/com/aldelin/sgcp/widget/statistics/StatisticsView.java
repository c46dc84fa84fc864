/*
 * A ViewGroup that inflates statistics_layout, with a pie chart, an info text and
 * last/current/next/select labels, and shows it as its single child filling the whole view. Taps
 * on a chart item recolour the info text, fill it with the item's share and count, and fade it in.
 * The chart's trigger callback switches between day and month views, or between the classify and
 * composite states, and reports the new range through OnDateChangedLinstener. The last/next labels
 * step the shown month inside the min/max year-month bounds, report the new range and relabel
 * through freshDate. Only the fragment constructor inflates the layout, and the listener must be
 * set before the trigger fires because that path calls it without a null check.
 */
package com.aldelin.sgcp.widget.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.SelectDateActivity;
import com.aldelin.sgcp.bean.StatisticsType;
import com.aldelin.sgcp.bean.StatisticsViewState;

import java.util.Calendar;

public class StatisticsView extends ViewGroup implements View.OnClickListener {
	private Fragment fragment;
	private PieChartView pieChart;
	private TextView textInfo;
	private View view;
	/**
	 * Item colours handed to the chart in this order.
	 */
	private String[] colors = new String[] { "#bc3c46", "#fe992a", "#c03c9a",
			"#11b60d", "#fa376c" };
	/**
	 * Passed to the chart through setRotateSpeed.
	 */
	private float animSpeed = 7f;
	private float[] items;
	/**
	 * Real record count, used to turn an item's percentage into a count of rows.
	 */
	private int total;
	private StatisticsViewState state;
	private String startDate;
	private String endDate;

	private TextView mLast;
	private TextView mCurrent;
	private TextView mNext;
	private TextView mSelect;
	/**
	 * mYear and mCurrDate are the shown year and month (1-12); mLastDate and mNextDate are its
	 * neighbours, wrapping 12→1 and 1→12; mDay is the day shown in the today view.
	 */
	private int mYear;
	private int mCurrDate;
	private int mLastDate;
	private int mNextDate;
	private int mDay;

	private String[] type;
	private OnDateChangedLinstener mDateChangedListener;

	/**
	 * Bounds for last/next and for the date picker; the checks compare year and month separately
	 * rather than as one combined value.
	 */
	private int mMaxYear;
	private int mMinYear;
	private int mMinMonth;
	private int mMaxMonth;

	public StatisticsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 
	 * @param fragment
	 * @param items
	 * @param total
	 * @param type
	 *            条目类型描述名称
	 * @param state
	 */
	public StatisticsView(Fragment fragment, float items[], int total,
			String[] type, StatisticsViewState state) {
		// Uses the fragment's activity as context, so the fragment must already be attached.
		super(fragment.getActivity());
		this.fragment = fragment;
		this.items = items;
		this.total = total;
		this.type = type;
		this.state = state;
		initView();
	}

	/**
	 * Order matters: freshDate, reached through initDate, reads pieChart.getViewState, so the
	 * chart is configured first.
	 */
	private void initView() {
		// Inflated without a parent, so addView gives the root the ViewGroup default WRAP_CONTENT
		// params, which onMeasure turns into AT_MOST specs.
		view = LayoutInflater.from(fragment.getActivity()).inflate(
				R.layout.statistics_layout, null);
		mLast = (TextView) view.findViewById(R.id.last);
		mCurrent = (TextView) view.findViewById(R.id.curr);
		mNext = (TextView) view.findViewById(R.id.next);
		mSelect = (TextView) view.findViewById(R.id.chose);

		mLast.setOnClickListener(this);
		mCurrent.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mSelect.setOnClickListener(this);
		intitPieChart();
		addView(view);
		initDate();
	}

	public void setCustomState(boolean isShow) {
		mSelect.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	private void intitPieChart() {
		textInfo = (TextView) view.findViewById(R.id.text_item_info);
		// 获取自定义组件,传递参数
		pieChart = (PieChartView) view.findViewById(R.id.parbar_view);
		pieChart.setAnimEnabled(true);
		pieChart.setItemsColors(colors);
		pieChart.setItemsSizes(items);
		pieChart.setRotateSpeed(animSpeed);
		// The chart is scaled to 100, so item sizes act as percentages, while the real count goes
		// to setActualTotal.
		pieChart.setTotal(100);
		pieChart.setActualTotal(total);
		pieChart.setViewState(state);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Radius from screen width, e.g. 1080 px / 2.3 = 469.
		pieChart.setRaduis((int) (dm.widthPixels / 2.3));

		// 设置点击饼状图区域的监听器
		pieChart.setOnItemSelectedListener(new OnPieChartItemSelectedLinstener() {

			@Override
			public void onPieChartItemSelected(PieChartView pieView,
					int selectedIndex, String itemColor, float radianLength,
					float allRadianLength, boolean setFree, float rotateSpeed) {
				try {
					textInfo.setTextColor(Color.parseColor(pieChart
							.getShowItemColor()));
					// When setFree is true the text keeps its old content and is only recoloured
					// and faded.
					if (!setFree) {
						// radianLength 为该条目所占的百分比
						float item = Math.round(radianLength * 100) / 100f;
						textInfo.setText(Html.fromHtml(StatisticsType
								.getType(type[selectedIndex])+" 所占比例 "
								+item +"%<br>"
								+ "<font color='black'>"
								+ (int) (total * radianLength / 100f) +"条</font>"));

					}
					
					// Shown only when there is data; this path never hides it.
					if(total>0){
						textInfo.setVisibility(View.VISIBLE);
					}

					Animation myAnimation_Alpha = new AlphaAnimation(0.1f, 1.0f);
					// Fade length in ms is three times the reported rotate speed.
					myAnimation_Alpha.setDuration((int) (3 * rotateSpeed));
					// 动画开始
					textInfo.startAnimation(myAnimation_Alpha);
				} catch (Exception e) {
					// Any failure, such as a bad colour string or an index past the type array, is
					// printed and the callback ends.
					e.printStackTrace();
				}
			}

			@Override
			public void onTriggerClicked(StatisticsViewState state) {
				// Each branch reports first and then switches state, so freshDate below labels the
				// new state.
				if (pieChart.getViewState() == StatisticsViewState.today) {

					String startDate = mYear + "-" + mCurrDate + "-1" + " 00:00:00";
					// End is the first day of the next month, with December rolling over, e.g.
					// month 12 of 2023 gives "2024-1-1 00:00:00"; parts are not zero-padded.
					String endDate = (mCurrDate == 12 ? (mYear + 1) + "-1" : mYear + "-" + (mCurrDate + 1)) + "-1"
							+ " 00:00:00";
					mDateChangedListener.onDateChanged(startDate, endDate);
					pieChart.setViewState(StatisticsViewState.this_month);

				} else if (pieChart.getViewState() == StatisticsViewState.this_month
						|| pieChart.getViewState() == StatisticsViewState.timestamp) {
					Calendar calendar = Calendar.getInstance();
					// clear zeroes the time fields; Calendar months are zero-based, hence
					// mCurrDate - 1.
					calendar.clear();
					calendar.set(mYear, mCurrDate - 1, 1);
					// Clamps the stored day to the month's length, e.g. 31 in a 30-day month
					// becomes 30, and keeps the clamped value for later.
					mDay = Math.min(mDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
					String startDate = mYear + "-" + mCurrDate + "-" + mDay
							+ " 00:00:00";
					calendar.set(Calendar.DAY_OF_MONTH, mDay);
					// Adding a day rolls across month and year ends, e.g. 2023-12-31 becomes
					// 2024-1-1.
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					String endDate = calendar.get(Calendar.YEAR) + "-"
							+ (calendar.get(Calendar.MONTH) + 1) + "-"
							+ calendar.get(Calendar.DAY_OF_MONTH)
							+ " 00:00:00";
					mDateChangedListener.onDateChanged(startDate, endDate);
					pieChart.setViewState(StatisticsViewState.today);
				} else if (pieChart.getViewState() == StatisticsViewState.classify_this_month) {
					// The classify and composite states report year and month through
					// onClassChanged rather than date strings.
					mDateChangedListener.onClassChanged(
							StatisticsViewState.composite_this_month, mYear,
							mCurrDate);
					pieChart.setViewState(StatisticsViewState.composite_this_month);
				} else if (pieChart.getViewState() == StatisticsViewState.composite_this_month) {
					mDateChangedListener.onClassChanged(
							StatisticsViewState.classify_this_month, mYear,
							mCurrDate);
					pieChart.setViewState(StatisticsViewState.classify_this_month);
				}
				freshDate();
			}
		});
		pieChart.setShowItem(0, true, true);
	}

	/**
	 * 初始化时间(默认时间为当前时间)
	 */
	private void initDate() {
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		// Defaults the range to one year back through the current month, e.g. March 2024 allows
		// 2023-3 to 2024-3.
		mMaxYear = mYear;
		mCurrDate = calendar.get(Calendar.MONTH) + 1;
		mMaxMonth = mCurrDate;
		mMinMonth = mCurrDate;
		mLastDate = mCurrDate == 1 ? 12 : mCurrDate - 1;
		mNextDate = mCurrDate == 12 ? 1 : mCurrDate + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mMinYear = mMaxYear - 1;
		freshDate();
	}

	/**
	 * 设置自定义时间(默认时间为当前时间)
	 * 
	 * @param year
	 * @param month
	 */
	public void setCurrDate(int year, int month) {
		// Resets the bounds the same way as initDate but leaves mDay unchanged.
		mYear = year;
		mMaxYear = year;
		mCurrDate = month;
		mMaxMonth = month;
		mMinMonth = month;
		mNextDate = mCurrDate == 12 ? 1 : mCurrDate + 1;
		mLastDate = mCurrDate == 1 ? 12 : mCurrDate - 1;
		mMinYear = mMaxYear - 1;
		freshDate();
	}

	/**
	 * 设置时间选择的范围大小
	 * 
	 * @param mMaxMonth
	 * @param mMaxYear
	 * @param mMinMonth
	 * @param mMinYear
	 */
	public void setDateRange(int mMaxMonth, int mMaxYear, int mMinMonth,
			int mMinYear) {
		// Does not relabel or move the shown month; setCurrDate overwrites these bounds, so call
		// this after it.
		this.mMaxMonth = mMaxMonth;
		this.mMaxYear = mMaxYear;
		this.mMinMonth = mMinMonth;
		this.mMinYear = mMinYear;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The only child is the inflated layout from initView.
		View child = getChildAt(0);
		child.layout(0, 0, r - l, b - t);// 直接覆盖
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes as its own size whatever the mode.
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeigth = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measureWidth, measureHeigth);

		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			int childwidthMeasureSpec = 0;
			int childheightMeasureSpec = 0;
			LayoutParams params = v.getLayoutParams();// xml中对应的属性
			// A positive size becomes EXACTLY, MATCH_PARENT becomes EXACTLY at the parent size and
			// WRAP_CONTENT becomes AT_MOST; any other value leaves spec 0, which is UNSPECIFIED
			// with size 0.
			if (params.width > 0)
				childwidthMeasureSpec = MeasureSpec.makeMeasureSpec(
						params.width, MeasureSpec.EXACTLY);
			else if (params.width == LayoutParams.MATCH_PARENT)
				childwidthMeasureSpec = MeasureSpec.makeMeasureSpec(
						measureWidth, MeasureSpec.EXACTLY);
			else if (params.width == LayoutParams.WRAP_CONTENT)
				childwidthMeasureSpec = MeasureSpec.makeMeasureSpec(
						measureWidth, MeasureSpec.AT_MOST);

			if (params.height > 0)
				childheightMeasureSpec = MeasureSpec.makeMeasureSpec(
						params.height, MeasureSpec.EXACTLY);
			else if (params.height == LayoutParams.MATCH_PARENT)
				childheightMeasureSpec = MeasureSpec.makeMeasureSpec(
						measureHeigth, MeasureSpec.EXACTLY);
			else if (params.height == LayoutParams.WRAP_CONTENT)
				childheightMeasureSpec = MeasureSpec.makeMeasureSpec(
						measureHeigth, MeasureSpec.AT_MOST);

			v.measure(childwidthMeasureSpec, childheightMeasureSpec);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.last:
			if (this.mDateChangedListener != null
					&& (pieChart.getViewState() == StatisticsViewState.today
							|| pieChart.getViewState() == StatisticsViewState.this_month
							|| pieChart.getViewState() == StatisticsViewState.classify_this_month
							|| pieChart.getViewState() == StatisticsViewState.composite_this_month || pieChart
							.getViewState() == StatisticsViewState.timestamp)) {
				// Stepping back is allowed while the shown year is above mMinYear, or the shown
				// month is after mMinMonth.
				if (mMinYear < mYear || mCurrDate > mMinMonth) {
					// Stepping back from a day or timestamp view moves into the month view.
					if (pieChart.getViewState() == StatisticsViewState.today
							|| pieChart.getViewState() == StatisticsViewState.timestamp) {
						pieChart.setViewState(StatisticsViewState.this_month);
					}
					// The branch is picked by the previous month: 1 means February goes to January
					// (last 12, next 2); 12 means January goes to December of the previous year;
					// 11 means December goes to November with next 12.
					if (mLastDate == 1) {
						mLastDate = 12;
						mCurrDate--;
						mNextDate--;
					} else if (mLastDate == 12) {
						mLastDate -= 1;
						mCurrDate = 12;
						mNextDate--;
						mYear--;
					} else if (mLastDate == 11) {
						mLastDate -= 1;
						mCurrDate--;
						mNextDate = 12;
					} else {
						mLastDate -= 1;
						mCurrDate -= 1;
						mNextDate -= 1;
					}
					freshDate();
					String startDate = mYear + "-" + mCurrDate + "-" + "1 00:00:00";
					String endDate = (mCurrDate == 12 ? (mYear + 1) + "-1" : mYear + "-" + (mCurrDate + 1)) + "-" + "1 00:00:00";
					// Day and timestamp were switched to this_month above, so they get date
					// strings; classify states pass the bare year and month to onDateChanged.
					if (pieChart.getViewState() != StatisticsViewState.classify_this_month
							&& pieChart.getViewState() != StatisticsViewState.composite_this_month) {
						mDateChangedListener.onDateChanged(startDate, endDate);
					} else {
						mDateChangedListener.onDateChanged("" + mYear, ""
								+ mCurrDate);
					}
				} else {
					Toast.makeText(fragment.getActivity(), "只能查询一年内的数据哦!",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.next:
			if (this.mDateChangedListener != null
					&& (pieChart.getViewState() == StatisticsViewState.today
							|| pieChart.getViewState() == StatisticsViewState.this_month
							|| pieChart.getViewState() == StatisticsViewState.classify_this_month
							|| pieChart.getViewState() == StatisticsViewState.composite_this_month || pieChart
							.getViewState() == StatisticsViewState.timestamp)) {
				// Stepping forward is allowed while the shown year is before mMaxYear, or the shown
				// month is before mMaxMonth.
				if (mYear < mMaxYear || mCurrDate < mMaxMonth) {
					if (pieChart.getViewState() == StatisticsViewState.today
							|| pieChart.getViewState() == StatisticsViewState.timestamp) {
						pieChart.setViewState(StatisticsViewState.this_month);
					}
					// Next month 12 means November goes to December (next 1); next 1 means
					// December goes to January of the next year; next 2 means January goes to
					// February with last 1.
					if (mNextDate == 12) {
						mLastDate++;
						mCurrDate++;
						mNextDate = 1;
					} else if (mNextDate == 1) {
						mLastDate++;
						mCurrDate = 1;
						mNextDate++;
						mYear++;
					} else if (mNextDate == 2) {
						mLastDate = 1;
						mCurrDate++;
						mNextDate++;
					} else {
						mLastDate += 1;
						mCurrDate += 1;
						mNextDate += 1;
					}
					freshDate();
					String startDate = mYear + "-" + mCurrDate + "-1" + " 00:00:00";
					String endDate = (mCurrDate == 12 ? (mYear + 1) + "-1" : mYear + "-" + (mCurrDate + 1)) + "-1"
							+ " 00:00:00";
					if (pieChart.getViewState() != StatisticsViewState.classify_this_month
							&& pieChart.getViewState() != StatisticsViewState.composite_this_month) {
						mDateChangedListener.onDateChanged(startDate, endDate);
					} else {
						mDateChangedListener.onDateChanged("" + mYear, ""
								+ mCurrDate);
					}
				} else {
					Toast.makeText(fragment.getActivity(), "还没有这个月的数据哦!",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.chose:
			// Opens the picker with the current bounds; the result returns to the fragment's
			// onActivityResult with request code 1.
			intent = new Intent(fragment.getActivity(),
					SelectDateActivity.class);
			intent.putExtra("minYear", mMinYear);
			intent.putExtra("minMonth", mMinMonth);
			intent.putExtra("maxYear", mMaxYear);
			intent.putExtra("maxMonth", mMaxMonth);
			fragment.startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * The current label depends on state: a full date in the today view, year and month in the
	 * month states, otherwise the startDate/endDate fields. Only setStartDate and setEndDate
	 * change those fields; the local strings in onClick and the trigger handler do not.
	 */
	public void freshDate() {
		mLast.setText(mLastDate + "月");
		if (pieChart.getViewState() == StatisticsViewState.today) {
			mCurrent.setText(mYear + "年" + mCurrDate + "月" + mDay + "日");
		} else if (pieChart.getViewState() == StatisticsViewState.this_month
				|| pieChart.getViewState() == StatisticsViewState.classify_this_month
				|| pieChart.getViewState() == StatisticsViewState.composite_this_month) {
			mCurrent.setText(mYear + "年" + mCurrDate + "月");
		} else {
			mCurrent.setText(startDate + " 至 " + endDate);
		}
		mNext.setText(mNextDate + "月");
	}

	/**
	 * Does not relabel; call freshDate afterwards for the labels to match.
	 */
	public void setStatisticsViewState(StatisticsViewState state) {
		pieChart.setViewState(state);
	}

	public float[] getItems() {
		return items;
	}

	public void setItems(float[] items) {
		this.items = items;
		// The chart is not redrawn here; freshView does that.
		pieChart.setItemsSizes(items);
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
		// With no data the chart and text are hidden and the chart total is zeroed; otherwise the
		// scale of 100 and the real count are restored.
		if (total <= 0) {
			pieChart.setVisibility(View.GONE);
			textInfo.setVisibility(View.GONE);
			pieChart.setTotal(0);
		}else{
			pieChart.setVisibility(View.VISIBLE);
			textInfo.setVisibility(View.VISIBLE);
			pieChart.setTotal(100);
			pieChart.setActualTotal(total);
		}
	}

	public void freshView() {
		// Reselects item 0, which refreshes the info text through the item callback, then redraws
		// both views.
		pieChart.setShowItem(0, true, true);
		pieChart.invalidate();
		invalidate();
	}

	public void relaseTotal() {
		pieChart.relaseTotal(0);
	}

	public OnDateChangedLinstener getDateChangedListener() {
		return mDateChangedListener;
	}

	public void setDateChangedListener(
			OnDateChangedLinstener mDateChangedListener) {
		this.mDateChangedListener = mDateChangedListener;
	}

	public String[] getType() {
		return type;
	}

	public void setType(String[] type) {
		this.type = type;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

}
