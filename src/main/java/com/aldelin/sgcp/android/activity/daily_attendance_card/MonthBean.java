/*
 * Describes one selectable month entry: a display label, the month it covers, its number and a
 * selection flag.
 */
package com.aldelin.sgcp.android.activity.daily_attendance_card;

/**
 * 签到到月份
 * 
 */
public class MonthBean {
	/**
	 * 月份 中文显示
	 */
	private String monthChinese;
	/**
	 * 该月份包含的日期 如:2016-08
	 */
	private String date;
	/**
	 * 显示月份 如：08
	 */
	private String monthNum;
	/**
	 * 月份是否被选择
	 */
	private boolean isSelected;

	public String getMonthChinese() {
		return monthChinese;
	}

	public void setMonthChinese(String monthChinese) {
		this.monthChinese = monthChinese;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMonthNum() {
		return monthNum;
	}

	public void setMonthNum(String monthNum) {
		this.monthNum = monthNum;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * The flag starts false and only this setter changes it. Nothing here clears other months when
	 * one is selected.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
