/*
 * Converts between Date values, epoch times and strings using the pattern constants below,
 * building a new SimpleDateFormat on each call. The pattern-based parse and format methods fix
 * Locale.CHINA, while getMDHMFormatDate uses the device default locale. Parsing comes in two
 * flavours: formatDate(String, String) falls back to the current time, and getFormatDate returns
 * null. The fixed-pattern formatters all delegate to formatDate(Date, String), which turns a null
 * date into an empty string.
 */
package com.aldelin.lib.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	public static final String YY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	public static final String YY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
	public static final String YY_MM_DD = "yyyy-MM-dd";
	public static final String HH_MM_SS = "HH:mm:ss";
	private static final String TAG = DateUtils.class.getSimpleName();

	/**
	 * 将字符串按指定格式转换为时间，为空或解析失败时返回当前时间
	 * 
	 * @param strDate
	 * @return
	 */
	public static Date formatDate(String strDate, String timePattern) {
		// Preset to now so that a null or empty input returns the current time without any
		// parsing.
		Date strtodate = new Date();
		if (!TextUtils.isEmpty(strDate)) {
			try {
				// A formatter is built per call, so no SimpleDateFormat instance, which holds
				// mutable parse state, is shared between callers.
				SimpleDateFormat sdf = new SimpleDateFormat(timePattern,
						Locale.CHINA);
				strtodate = sdf.parse(strDate);
			} catch (ParseException e) {
				Log.e(TAG, e.toString());
				// A malformed string is logged and also yields the current time, so callers cannot
				// tell a failed parse from a real one.
				strtodate = new Date();
			}
		}
		return strtodate;
	}

	/**
	 * 获取当前时间，默认时间格式
	 * 
	 * @return
	 */
	public static String getFormatDateTime() {
		return formatDate(new Date(), YY_MM_DD_HH_MM_SS);
	}

	/**
	 * 格式化时间，格式为年-月-日 时:分:秒
	 * 
	 * @return
	 */
	public static String getYMDHMSFormatDateTime(Date date) {
		return formatDate(date, YY_MM_DD_HH_MM_SS);
	}

	/**
	 * 格式化时间，格式为年-月-日
	 * 
	 * @return
	 */
	public static String getYMDFormatDateTime(Date date) {
		return formatDate(date, YY_MM_DD);
	}

	/**
	 * 格式化时间，格式为 时:分:秒
	 * 
	 * @return
	 */
	public static String getHMSFormatDateTime(Date date) {
		return formatDate(date, HH_MM_SS);
	}

	/**
	 * 将日期格式化为自定格式
	 * 
	 * @param date
	 * @param timePattern
	 * @return
	 */
	public static String formatDate(Date date, String timePattern) {
		String strDate = "";
		if (null == date) {
			return strDate;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(timePattern,
					Locale.CHINA);
			return sdf.format(date);
		}
	}

	/**
	 * 将日期格式化为 yyyy-MM-dd
	 * 
	 * @param date
	 * @return
	 */
	public static String getSimpleFormatDate(Date date) {
		return getYMDFormatDateTime(date);
	}

	/**
	 * 获取月日小时分钟
	 * 
	 * @param time
	 */
	public static String getMDHMFormatDate(long time) {
		// No locale is passed, so the device default applies; time is epoch milliseconds, unlike
		// converTimeToFriendlyFormat, which takes seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		return sdf.format(new Date(time));
	}

	/**
	 * 友好的时间格式显示
	 * 
	 * @param time
	 * @return
	 */
	public static String converTimeToFriendlyFormat(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		String timeStr = "";
		// Both now and the input are epoch seconds; Long.valueOf throws NumberFormatException for
		// a non-numeric string.
		Long now = System.currentTimeMillis() / 1000;
		Long delta = now - Long.valueOf(time);
		// Buckets use integer division and strict comparisons: delta 7200 fails 7200 > 86400,
		// passes 7200 > 3600 and gives 2小时前; exactly 86400 gives 24小时前, and 60 or less, including
		// a future time with a negative delta, gives 刚刚.
		if (delta > 24 * 60 * 60) {
			timeStr = (delta / 24 / 60 / 60) + "天前";
		} else if (delta > 60 * 60) {
			timeStr = (delta / 60 / 60) + "小时前";
		} else if (delta > 60) {
			timeStr = (delta / 60) + "分钟前";
		} else {
			timeStr = "刚刚";
		}
		return timeStr;
	}

	/**
	 * 
	 * 将字符串按指定格式解析为日期，为空或解析失败时返回null
	 * 
	 * @param format
	 *            指定的日期时间格式
	 * @param date
	 *            date
	 * @return
	 */
	public static Date getFormatDate(String format, String date) {
		Date dateTime = null;
		if (!TextUtils.isEmpty(date)) {
			SimpleDateFormat df = new SimpleDateFormat(format, Locale.CHINA);
			try {
				dateTime = df.parse(date);
			} catch (ParseException e) {
				// A parse failure leaves dateTime null, unlike formatDate(String, String), which
				// falls back to now.
				e.printStackTrace();
			}
		}
		return dateTime;
	}
	/**
	 * 获取指定日期的前一天
	 * 
	 * @return
	 */
	public static Date getYesterday(Date date) {
		Date dateTime = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.getInstance is lenient, so day 0 rolls back into the previous month: March 1
		// becomes the last day of February, with the time of day kept.
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.get(Calendar.DAY_OF_MONTH) - 1);
		dateTime = calendar.getTime();
		return dateTime;
	}
}
