// Stand-in for the old MPAndroidChart API (not served by Maven Central): only the members this project calls, written from its callers.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with the colours to draw them in (repeated when there are more entries than colours). */
public abstract class DataSet {
    private final List<Entry> mEntries;
    private final String mLabel;
    protected List<Integer> mColors = new ArrayList<>();

    protected DataSet(List<Entry> entries, String label) {
        mEntries = entries != null ? entries : new ArrayList<Entry>();
        mLabel = label;
        mColors.add(0xff8cebff);
    }

    public List<Entry> getYVals() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
