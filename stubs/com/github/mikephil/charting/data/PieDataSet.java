// Stand-in for the old MPAndroidChart API (not served by Maven Central): only the members this project calls, written from its callers.
package com.github.mikephil.charting.data;

import java.util.List;

/** Entries drawn as pie slices, one colour per slice, with a gap between slices (in degrees). */
public class PieDataSet extends DataSet {
    private float mSliceSpace;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float degrees) {
        mSliceSpace = degrees;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    public void setColors(List<Integer> colors) {
        if (colors != null && !colors.isEmpty()) {
            mColors = colors;
        }
    }
}
