package com.aldelin.lib.widget.picker;

import java.util.GregorianCalendar;

/**
 * A Gregorian calendar that also answers the lunar fields of its day: {@link #CHINESE_YEAR},
 * {@link #CHINESE_MONTH} (negative for a leap month) and {@link #CHINESE_DATE}.
 */
public class ChineseCalendar extends GregorianCalendar {
    public static final int CHINESE_YEAR = 801;
    public static final int CHINESE_MONTH = 802;
    public static final int CHINESE_DATE = 803;

    public ChineseCalendar(int year, int month, int dayOfMonth) {
        super(year, month, dayOfMonth);
    }

    @Override
    public int get(int field) {
        if (field >= CHINESE_YEAR && field <= CHINESE_DATE) {
            return CalendarUtils.toLunar(this)[field - CHINESE_YEAR];
        }
        return super.get(field);
    }
}
