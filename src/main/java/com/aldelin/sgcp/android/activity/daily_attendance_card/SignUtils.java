/*
 * Builds the date labels, month list and sign-record items for the daily attendance card.
 * getMonthList produces "yyyy-MM" keys that isCurrentMonth later parses back. transformList turns
 * server sign records into display items and flags today's row. getCurrentDayItem builds a
 * stand-alone row for today from the two label helpers.
 */
package com.aldelin.sgcp.android.activity.daily_attendance_card;

import com.aldelin.lib.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SignUtils {
	public static String getCurMonthDayDescrip() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so one is added; for example the ninth day of April gives
		// "4月9日".
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return month + "月" + day + "日";
	}

	public static String getCurWeekDayDescrip() {
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting one and mapping Sunday's 0
		// to 7 gives Monday=1 through Sunday=7 before the Chinese conversion.
		int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (week == 0) {
			week = 7;
		}
		return "星期" + IntegertoChineseUtils.toChinese(String.valueOf(week));
	}

	public static List<MonthBean> getMonthList(int month, boolean getMonthChinese, boolean isReverse) {
		List<MonthBean> list = new ArrayList<>();
		Calendar cd = Calendar.getInstance();
		int nowYear = cd.get(Calendar.YEAR);
		int nowMonth = cd.get(Calendar.MONTH) + 1;
		// Walks the last `month` months up to and including the current one, oldest first; for
		// example nowMonth=2 and month=3 gives i=0,1,2, which become months 12, 1 and 2. The wrap
		// adds 12 only once, so month must be at most nowMonth+12.
		for (int i = nowMonth - month + 1; i < nowMonth + 1; i++) {
			MonthBean monthBean = new MonthBean();
			int p = i;
			// months before January belong to the previous year
			if (p < 1) {
				p = p + 12;
			}
			String mm = String.valueOf(p);
			if (getMonthChinese) {
				monthBean.setMonthChinese(IntegertoChineseUtils.toChinese(mm) + "月");
			} else {
				monthBean.setMonthNum(mm + "月");
			}
			// The year is chosen from i rather than p, so wrapped months get the previous year.
			// Single-digit months are zero-padded to the "yyyy-MM" form that isCurrentMonth
			// expects.
			monthBean.setDate((i < 1 ? nowYear - 1 : nowYear) + "-" + (mm.length() < 2 ? "0" + mm : mm));
			list.add(monthBean);
		}
		if (isReverse) {
			Collections.reverse(list);
		}
		return list;
	}

	public static List<SignItem> transformList(List<MobileUserSign> itemList, boolean currentMonth, boolean isFirstPage) {
		List<SignItem> threeMonthRuleSignItemList = new ArrayList<>();
		if (itemList != null && itemList.size() > 0) {
			for (MobileUserSign mobileUserSign : itemList) {
				SignItem item = new SignItem();
				item.setDate(mobileUserSign.getDayseq());
				item.setWeekDay(mobileUserSign.getWeekDay());
				item.setWorkStartTime(mobileUserSign.getWorkStart());
				item.setWorkEndTime(mobileUserSign.getWorkEnd());
				item.setClockInTime(mobileUserSign.getFirstTimeString());
				item.setClockOutTime(mobileUserSign.getLastTimeString());
				item.setClockInLocation(mobileUserSign.getFirstAddress());
				item.setClockOutLocation(mobileUserSign.getLastAddress());
				String workHours = mobileUserSign.getWorkHours();
				item.setWorkHoursCount(workHours);
				threeMonthRuleSignItemList.add(item);
			}
			// Only index 0 is checked, and only on the first page of the current month. The output
			// keeps itemList's order, so both index-0 entries are the same record.
			if (currentMonth && isFirstPage) {
				MobileUserSign item0 = itemList.get(0);
				if (isCurrentDay(item0.getFirstTime())) {
					threeMonthRuleSignItemList.get(0).setCurrentDay(true);
				}
			}
		}
		return threeMonthRuleSignItemList;
	}

	public static SignItem getCurrentDayItem() {
		SignItem item = new SignItem();
		item.setCurrentDay(true);
		item.setDate(getCurMonthDayDescrip());
		item.setWeekDay(getCurWeekDayDescrip());
		return item;
	}

	private static boolean isCurrentDay(Date date) {
		if (date != null) {
			String firstSignDay = DateUtils.getYMDFormatDateTime(date);
			String today = DateUtils.getYMDFormatDateTime(new Date());
			if (firstSignDay.equals(today)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isCurrentMonth(String month) {
		java.util.Date date = DateUtils.formatDate(month + "-01", "yyyy-MM-dd");
		// The current year and month are read before setTime reuses the same Calendar for the
		// parsed date.
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		calendar.setTime(date);
		int year1 = calendar.get(Calendar.YEAR);
		int month1 = calendar.get(Calendar.MONTH);
		return (year1 == currentYear && month1 == currentMonth) ? true : false;
	}
}
