// Stand-in for the old MPAndroidChart API (not served by Maven Central): only the members this project calls, written from its callers.
package com.github.mikephil.charting.utils;

/** Settings of a LineChart's y labels. */
public class YLabels {
    private int mLabelCount = 6;

    /** Number of value labels (and horizontal grid lines) on the y axis, at least 2. */
    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return mLabelCount;
    }
}
