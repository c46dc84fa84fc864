package com.aldelin.sgcp.bean;

/**
 * What a statistics pie shows: one day, one month, a custom time span, or (issue statistics) the
 * month by issue class or the month's composite figures.
 */
public enum StatisticsViewState {
    today, this_month, timestamp, classify_this_month, composite_this_month
}
