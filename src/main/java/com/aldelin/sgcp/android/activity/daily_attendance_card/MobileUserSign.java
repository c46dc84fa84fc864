/*
 * Carries one user's sign record for a day: who and where, the first and second sign-ins with
 * address, position and time, the allowed time window, and state fields. Most members are plain
 * accessors. The user id is the exception, because it lives inside the nested User object rather
 * than in a field of its own, so setUserId, getUserId and setUser all work on that one reference.
 */
package com.aldelin.sgcp.android.activity.daily_attendance_card;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.User;

import java.util.Date;

/**
 * 签到信息实体
 * 
 */
public class MobileUserSign extends BaseDomain {

	/**
	 * 用户
	 */
	private User user;
	/**
	 * 组织机构
	 */
	private Organization org;
	/**
	 * 日期
	 */
	private String dayseq;
	/**
	 * 班次变更类型
	 */
	
	private Long shiftType;
	
	/**
	 * 班次ID
	 */
	private Long shiftId;
	/**
	 * 第一次签到地址
	 */
	private String firstAddress;
	/**
	 * 第一次签到位置
	 */
	private String firstPosition;
	/**
	 * 第一次签到时间
	 */
	private Date firstTime;
	/**
	 * 第二次签到地址
	 */
	private String lastAddress;
	/**
	 * 第二次签到位置
	 */
	private String lastPosition;
	/**
	 * 第二次签到时间
	 */
	private Date lastTime;

	/**
	 * 允许签到时间段（格式00:00）
	 */
	private String workStart;
	/**
	 * Like workStart, workEnd and weekDay are stored as given and are never compared with the
	 * recorded sign times.
	 */
	private String workEnd;
	private String weekDay;
	/**
	 * 第一次实际签到时间（格式00:00）
	 */
	private String firstTimeString;
	/**
	 * 第二次实际签到时间（格式00:00）
	 */
	private String lastTimeString;
	/**
	 * 最后一次
	 */
	private String lastDaySeq;
	
	/**
	 * 签到状态名
	 * 已签到/正常
	 */
	private String signStateName;
	
	/**
	 * 签到状态
	 * 签到/异常
	 */
	private Integer signState;
	
	/**
	 * 签到小时数
	 */
	private String workHours;
	
	public User getUser() {
		return user;
	}

	/**
	 * Creates a User on first use so an id can be recorded without a User being supplied. A later
	 * setUser call replaces that object and drops the id.
	 */
	public void setUserId(Long userId) {
		if (user == null) {
			user = new User();
		}
		// The id is kept as text, so setUserId(42L) stores "42". A null argument goes through
		// String.valueOf(Object) and stores the four-letter string "null" rather than null.
		user.setId(String.valueOf(userId));
	}

	public String getWorkHours() {
		return workHours;
	}

	public void setWorkHours(String workHours) {
		this.workHours = workHours;
	}

	public String getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	public String getWorkStart() {
		return workStart;
	}

	public void setWorkStart(String workStart) {
		this.workStart = workStart;
	}

	public String getWorkEnd() {
		return workEnd;
	}

	public void setWorkEnd(String workEnd) {
		this.workEnd = workEnd;
	}

	/**
	 * Returns the String form of the id, or null when no User has been set, so the 42L set earlier
	 * comes back as "42".
	 */
	public String getUserId() {
		return user == null ? null : user.getId();
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getDayseq() {
		return dayseq;
	}

	public void setDayseq(String dayseq) {
		this.dayseq = dayseq;
	}

	public String getFirstPosition() {
		return firstPosition;
	}

	public void setFirstPosition(String firstPosition) {
		this.firstPosition = firstPosition;
	}

	public String getFirstAddress() {
		return firstAddress;
	}

	public void setFirstAddress(String firstAddress) {
		this.firstAddress = firstAddress;
	}

	public Date getFirstTime() {
		return firstTime;
	}

	/**
	 * firstTime and firstTimeString are set separately and nothing here derives one from the
	 * other, so callers must keep them in step. The same holds for lastTime and lastTimeString.
	 */
	public void setFirstTime(Date firstTime) {
		this.firstTime = firstTime;
	}

	public String getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(String lastPosition) {
		this.lastPosition = lastPosition;
	}

	public String getLastAddress() {
		return lastAddress;
	}

	public void setLastAddress(String lastAddress) {
		this.lastAddress = lastAddress;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public Organization getOrg() {
		return org;
	}

	public void setOrg(Organization org) {
		this.org = org;
	}

	public void setSignStateName(String signStateName) {
		this.signStateName = signStateName;
	}


	public Integer getSignState() {
		return signState;
	}

	public void setSignState(Integer signState) {
		this.signState = signState;
	}
	
	
	public String getLastDaySeq() {
		return lastDaySeq;
	}

	public void setLastDaySeq(String lastDaySeq) {
		this.lastDaySeq = lastDaySeq;
	}

	public Long getShiftId() {
		return shiftId;
	}

	public void setShiftId(Long shiftId) {
		this.shiftId = shiftId;
	}

	public Long getShiftType() {
		return shiftType;
	}

	public void setShiftType(Long shiftType) {
		this.shiftType = shiftType;
	}

	public String getFirstTimeString() {
		return firstTimeString;
	}

	public void setFirstTimeString(String firstTimeString) {
		this.firstTimeString = firstTimeString;
	}

	public String getLastTimeString() {
		return lastTimeString;
	}

	public void setLastTimeString(String lastTimeString) {
		this.lastTimeString = lastTimeString;
	}

}
