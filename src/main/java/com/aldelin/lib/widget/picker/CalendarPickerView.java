/*
 * Keeps one picked day in mCalendar, always as a Gregorian date, and mirrors it on three wheels
 * that only hold indices. refresh rebuilds every wheel's labels and picked index from mCalendar
 * for the current mode. onValueChange reads the three indices back into a new mCalendar, clamping
 * the day to the month's length. In lunar mode the month list comes from
 * CalendarUtils.lunarMonthsOfYear, so a year with a leap month has 13 entries.
 */
package com.aldelin.lib.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.List;

/**
 * Year/month/day wheel picker of one day between {@link CalendarUtils#MIN_YEAR} and
 * {@link CalendarUtils#MAX_YEAR}, shown either in the Gregorian calendar or in the lunar one (with
 * leap months); switching the mode keeps the picked day.
 */
public class CalendarPickerView extends LinearLayout implements NumberPickerView.OnValueChangeListener {
    private final NumberPickerView mYearPicker;
    private final NumberPickerView mMonthPicker;
    private final NumberPickerView mDayPicker;
    /**
     * Only changes how the wheels are labelled and indexed; mCalendar stays Gregorian in both
     * modes.
     */
    private boolean mLunarMode;
    /**
     * The single source of the picked day; refresh derives the wheel indices from it and never the
     * other way round.
     */
    private ChineseCalendar mCalendar;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mYearPicker = addPicker(context);
        mMonthPicker = addPicker(context);
        mDayPicker = addPicker(context);
        init();
    }

    private NumberPickerView addPicker(Context context) {
        NumberPickerView picker = new NumberPickerView(context);
        // Without wrapping, a drag past either end stops at the first or last entry instead of
        // jumping to the other end.
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(this);
        // Zero width with weight 1 splits the row into three equal columns.
        addView(picker, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return picker;
    }

    /** Picks today. */
    public void init() {
        init(Calendar.getInstance());
    }

    /** Picks the day of the given calendar (held within the offered years). */
    public void init(Calendar calendar) {
        // Only the year is clamped, for example 2150 becomes 2099 with month and day kept.
        int year = Math.max(CalendarUtils.MIN_YEAR, Math.min(CalendarUtils.MAX_YEAR, calendar.get(Calendar.YEAR)));
        mCalendar = new ChineseCalendar(year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        refresh();
    }

    public void toGregorianMode() {
        mLunarMode = false;
        refresh();
    }

    public void toLunarMode() {
        mLunarMode = true;
        refresh();
    }

    public CalendarData getCalendarData() {
        // A clone, so the returned data does not change when the wheels move later.
        return new CalendarData((ChineseCalendar) mCalendar.clone());
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        // Wheel indices map back to values: index 125 is 2026, and day index 0 is day 1.
        int year = CalendarUtils.MIN_YEAR + mYearPicker.getPickedIndexRelativeToRaw();
        int monthIndex = mMonthPicker.getPickedIndexRelativeToRaw();
        int day = mDayPicker.getPickedIndexRelativeToRaw() + 1;
        if (mLunarMode) {
            List<int[]> months = CalendarUtils.lunarMonthsOfYear(year);
            // The month index is clamped to the year's month count, so index 12 in a 13-month year
            // becomes 11 in a 12-month one. The day is then clamped to that month's 29 or 30 days,
            // and init clamps the year and refreshes.
            int[] month = months.get(Math.min(monthIndex, months.size() - 1));
            Calendar picked = Calendar.getInstance();
            picked.setTimeInMillis(CalendarUtils.fromLunar(year, month[0], Math.min(day, month[1])));
            init(picked);
        } else {
            ChineseCalendar first = new ChineseCalendar(year, monthIndex, 1);
            // Month 0 is January, as in Calendar.MONTH. The first of the month gives its length,
            // so March 31 moved to February 2023 becomes February 28.
            mCalendar = new ChineseCalendar(year, monthIndex, Math.min(day, first.getActualMaximum(Calendar.DAY_OF_MONTH)));
            refresh();
        }
    }

    /** Fills the three wheels for the current mode and picks the current day on them. */
    private void refresh() {
        // One label per year, 199 in all from 1901 to 2099.
        String[] years = new String[CalendarUtils.MAX_YEAR - CalendarUtils.MIN_YEAR + 1];
        for (int i = 0; i < years.length; i++) {
            int year = CalendarUtils.MIN_YEAR + i;
            years[i] = mLunarMode ? year + CalendarUtils.getLunarNameOfYear(year) : year + "年";
        }
        if (mLunarMode) {
            // A negative month here marks a leap month, so the equality test tells 闰四月 apart from
            // 四月.
            int[] lunar = CalendarUtils.toLunar(mCalendar);
            List<int[]> months = CalendarUtils.lunarMonthsOfYear(lunar[0]);
            String[] monthNames = new String[months.size()];
            int monthIndex = 0;
            // Fallback length used only if no listed month matches.
            int days = 30;
            for (int i = 0; i < months.size(); i++) {
                int month = months.get(i)[0];
                monthNames[i] = (month < 0 ? "闰" : "") + CalendarUtils.getLunarNameOfMonth(Math.abs(month)) + "月";
                if (month == lunar[1]) {
                    monthIndex = i;
                    days = months.get(i)[1];
                }
            }
            String[] dayNames = new String[days];
            for (int i = 0; i < days; i++) {
                dayNames[i] = CalendarUtils.getLunarNameOfDay(i + 1);
            }
            // The year index follows the lunar year, which for a day before the lunar new year is
            // one less than the Gregorian year.
            setWheels(years, lunar[0] - CalendarUtils.MIN_YEAR, monthNames, monthIndex, dayNames, lunar[2] - 1);
        } else {
            String[] monthNames = new String[12];
            for (int i = 0; i < 12; i++) {
                monthNames[i] = (i + 1) + "月";
            }
            String[] dayNames = new String[mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
            for (int i = 0; i < dayNames.length; i++) {
                dayNames[i] = (i + 1) + "日";
            }
            setWheels(years, mCalendar.get(Calendar.YEAR) - CalendarUtils.MIN_YEAR, monthNames,
                    mCalendar.get(Calendar.MONTH), dayNames, mCalendar.get(Calendar.DAY_OF_MONTH) - 1);
        }
    }

    private void setWheels(String[] years, int yearIndex, String[] months, int monthIndex, String[] days, int dayIndex) {
        // Clamped because a day early in January of MIN_YEAR can fall in the lunar year before it,
        // which would give index -1. The month and day indices are clamped by the wheel itself.
        mYearPicker.setDisplayedValuesAndPickedIndex(years, Math.max(0, Math.min(yearIndex, years.length - 1)), true);
        mMonthPicker.setDisplayedValuesAndPickedIndex(months, monthIndex, true);
        mDayPicker.setDisplayedValuesAndPickedIndex(days, dayIndex, true);
    }

    /** The picked day. */
    public static class CalendarData {
        private final ChineseCalendar mCalendar;

        CalendarData(ChineseCalendar calendar) {
            mCalendar = calendar;
        }

        /** The picked day at midnight; get(801/802/803) give its lunar year, month and day. */
        public Calendar getCalendar() {
            // The returned object is a ChineseCalendar, so get with its lunar field numbers works
            // on it.
            return mCalendar;
        }
    }
}
