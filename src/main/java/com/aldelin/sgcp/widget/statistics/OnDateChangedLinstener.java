package com.aldelin.sgcp.widget.statistics;

import com.aldelin.sgcp.bean.StatisticsViewState;

/**
 * Receives the chosen period: a "year-month-day 00:00:00" start and end, or in classify states the
 * bare year and month.
 */
public interface OnDateChangedLinstener {

    /**
	 * 日期改变后的回调函数
	 * 
	 * @param startDate
	 *            开始日期
	 * @param endDate
	 *            结束日期
	 */
    void onDateChanged(String startDate, String endDate);

    /**
	 * 分类视图 选择
	 * 
	 * @param state
	 * @param year
	 * @param month
	 */
    void onClassChanged(StatisticsViewState state, int year, int month);
}
