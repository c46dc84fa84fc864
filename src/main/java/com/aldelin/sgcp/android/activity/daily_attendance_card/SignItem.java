/*
 * Plain holder for one day's attendance row. Every field is text except currentDay, and the
 * setters store values as given, with no parsing, checks or formatting. Fields stay null, and
 * currentDay stays false, until they are set.
 */
package com.aldelin.sgcp.android.activity.daily_attendance_card;

/**
 * One row of SignActivity's list: a day with its work times, its punches and the hours worked.
 * SignUtils.transformList fills it from a MobileUserSign; getCurrentDayItem makes today's blank row.
 */
public class SignItem {

	/**
	 * Kept as text, like the other time and date fields, so any comparison or sum of times needs
	 * parsing outside this class.
	 */
	private String date;
	private String weekDay;
	private String workStartTime;
	private String workEndTime;
	private String clockInTime;
	private String clockOutTime;
	private String clockInLocation;
	private String clockOutLocation;
	/**
	 * Hours worked are stored as display text, not a number; a null value means none was set.
	 */
	private String workHoursCount;
	/**
	 * Defaults to false, so a row counts as today only when setCurrentDay(true) is called on it.
	 */
	private boolean currentDay;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	public String getWorkStartTime() {
		return workStartTime;
	}

	public void setWorkStartTime(String workStartTime) {
		this.workStartTime = workStartTime;
	}

	public String getWorkEndTime() {
		return workEndTime;
	}

	public void setWorkEndTime(String workEndTime) {
		this.workEndTime = workEndTime;
	}

	public String getClockInTime() {
		return clockInTime;
	}

	public void setClockInTime(String clockInTime) {
		this.clockInTime = clockInTime;
	}

	public String getClockOutTime() {
		return clockOutTime;
	}

	public void setClockOutTime(String clockOutTime) {
		this.clockOutTime = clockOutTime;
	}

	public String getClockInLocation() {
		return clockInLocation;
	}

	public void setClockInLocation(String clockInLocation) {
		this.clockInLocation = clockInLocation;
	}

	public String getClockOutLocation() {
		return clockOutLocation;
	}

	public void setClockOutLocation(String clockOutLocation) {
		this.clockOutLocation = clockOutLocation;
	}

	public String getWorkHoursCount() {
		return workHoursCount;
	}

	public void setWorkHoursCount(String workHoursCount) {
		this.workHoursCount = workHoursCount;
	}

	public boolean isCurrentDay() {
		return currentDay;
	}

	public void setCurrentDay(boolean currentDay) {
		this.currentDay = currentDay;
	}
}
