// Stand-in for the old MPAndroidChart API (not served by Maven Central): only the members this project calls, written from its callers.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The x labels and the one data set a chart shows. */
public abstract class ChartData<S extends DataSet> {
    private final List<String> mXVals;
    private final S mDataSet;

    protected ChartData(List<String> xVals, S dataSet) {
        mXVals = xVals != null ? xVals : new ArrayList<String>();
        mDataSet = dataSet;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public S getDataSet() {
        return mDataSet;
    }
}
