/*
 * Holds one day's sign-in configuration as plain text values behind getters and setters. Nothing
 * is parsed, checked or derived, so every field stays null until it is set and then returns
 * exactly what was stored.
 */
package com.aldelin.sgcp.android.activity.daily_attendance_card;

public class DaySignConfig {
    private String createDate;
    private String createUser;
    private String daySeq;
    private String weekDay;
    private String workEnd;
    private String workEnd2;
    /**
     * workStart/workEnd and workStart2/workEnd2 are separate pairs, and no code here compares
     * them. A start later than its end, or a second pair set without the first, is kept as given.
     */
    private String workStart;
    private String workStart2;
    /**
     * yyyyMm and daySeq are independent strings, and nothing ties the stored day to the stored
     * month.
     */
    private String yyyyMm;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public String getWorkEnd() {
        return workEnd;
    }

    public void setWorkEnd(String workEnd) {
        this.workEnd = workEnd;
    }

    public String getWorkEnd2() {
        return workEnd2;
    }

    public void setWorkEnd2(String workEnd2) {
        this.workEnd2 = workEnd2;
    }

    public String getWorkStart() {
        return workStart;
    }

    public void setWorkStart(String workStart) {
        this.workStart = workStart;
    }

    public String getWorkStart2() {
        return workStart2;
    }

    public void setWorkStart2(String workStart2) {
        this.workStart2 = workStart2;
    }

    public String getYyyyMm() {
        return yyyyMm;
    }

    public void setYyyyMm(String yyyyMm) {
        this.yyyyMm = yyyyMm;
    }
}
