package com.aldelin.sgcp.android.activity.daily_attendance_card;

/**
 * Writes a whole number from 0 to 99 in Chinese numerals, e.g. "3" gives 三, "12" gives 十二 and
 * "20" gives 二十 (month and week-day labels). Text that is not such a number comes back as it is.
 */
public class IntegertoChineseUtils {

	private static final String[] DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	public static String toChinese(String number) {
		int n;
		try {
			n = Integer.parseInt(number.trim());
		} catch (NumberFormatException e) {
			return number;
		}
		if (n < 0 || n > 99) {
			return number;
		}
		if (n < 10) {
			return DIGITS[n];
		}
		int tens = n / 10;
		int ones = n % 10;
		return (tens == 1 ? "" : DIGITS[tens]) + "十" + (ones == 0 ? "" : DIGITS[ones]);
	}
}
