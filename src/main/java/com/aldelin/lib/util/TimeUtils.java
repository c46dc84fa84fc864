package com.aldelin.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers.
 */
public class TimeUtils {

	/** Parses date text with the given pattern, for example "yyyy-MM-dd". */
	public static Date getDateFromString(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
	}
}
