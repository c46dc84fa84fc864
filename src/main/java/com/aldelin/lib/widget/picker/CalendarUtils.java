package com.aldelin.lib.widget.picker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Chinese (lunar) calendar helpers for the date picker: names of lunar years, months and days, and
 * conversion between a Gregorian day and the lunar year/month/day, done by the platform's
 * {@code android.icu.util.ChineseCalendar}.
 */
public class CalendarUtils {
    /** First and last Gregorian (and lunar) year the pickers offer. */
    public static final int MIN_YEAR = 1901;
    public static final int MAX_YEAR = 2099;
    /** ICU counts Chinese years from 2637 BC: extended year - this = the Gregorian year it starts in. */
    private static final int ICU_YEAR_OFFSET = 2637;
    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** The stem-branch name of a lunar year, e.g. 2026 -> 丙午 (1984 was 甲子). */
    public static String getLunarNameOfYear(int year) {
        int offset = ((year - 1984) % 60 + 60) % 60;
        return STEMS[offset % 10] + BRANCHES[offset % 12];
    }

    /** 1 -> 正, 11 -> 冬, 12 -> 腊. */
    public static String getLunarNameOfMonth(int month) {
        return MONTHS[month - 1];
    }

    /** 1 -> 初一, 10 -> 初十, 20 -> 二十, 21 -> 廿一, 30 -> 三十. */
    public static String getLunarNameOfDay(int day) {
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return DAY_TENS[(day - 1) / 10] + DAY_UNITS[(day - 1) % 10];
    }

    /** The lunar date of a Gregorian day: {year, month (negative when leap), day}. */
    static int[] toLunar(Calendar gregorian) {
        android.icu.util.ChineseCalendar chinese = newChinese();
        chinese.setTimeInMillis(gregorian.getTimeInMillis());
        int month = chinese.get(android.icu.util.Calendar.MONTH) + 1;
        boolean leap = chinese.get(android.icu.util.Calendar.IS_LEAP_MONTH) == 1;
        return new int[]{chinese.get(android.icu.util.Calendar.EXTENDED_YEAR) - ICU_YEAR_OFFSET,
                leap ? -month : month, chinese.get(android.icu.util.Calendar.DAY_OF_MONTH)};
    }

    /** Midnight of the Gregorian day of a lunar date (month negative when leap). */
    static long fromLunar(int year, int month, int day) {
        android.icu.util.ChineseCalendar chinese = newChinese();
        chinese.clear();
        chinese.set(android.icu.util.Calendar.EXTENDED_YEAR, year + ICU_YEAR_OFFSET);
        chinese.set(android.icu.util.Calendar.MONTH, Math.abs(month) - 1);
        chinese.set(android.icu.util.Calendar.IS_LEAP_MONTH, month < 0 ? 1 : 0);
        chinese.set(android.icu.util.Calendar.DAY_OF_MONTH, day);
        return chinese.getTimeInMillis();
    }

    /**
     * The months of a lunar year in order, each as {month (negative when leap), number of days}.
     */
    static List<int[]> lunarMonthsOfYear(int year) {
        List<int[]> months = new ArrayList<>();
        android.icu.util.ChineseCalendar chinese = newChinese();
        chinese.setTimeInMillis(fromLunar(year, 1, 1));
        while (chinese.get(android.icu.util.Calendar.EXTENDED_YEAR) - ICU_YEAR_OFFSET == year) {
            int month = chinese.get(android.icu.util.Calendar.MONTH) + 1;
            boolean leap = chinese.get(android.icu.util.Calendar.IS_LEAP_MONTH) == 1;
            months.add(new int[]{leap ? -month : month, chinese.getActualMaximum(android.icu.util.Calendar.DAY_OF_MONTH)});
            chinese.add(android.icu.util.Calendar.MONTH, 1);
        }
        return months;
    }

    private static android.icu.util.ChineseCalendar newChinese() {
        android.icu.util.ChineseCalendar chinese = new android.icu.util.ChineseCalendar();
        chinese.setTimeZone(android.icu.util.TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        return chinese;
    }
}
