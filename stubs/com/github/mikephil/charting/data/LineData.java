// Stand-in for the old MPAndroidChart API (not served by Maven Central): only the members this project calls, written from its callers.
package com.github.mikephil.charting.data;

import java.util.List;

/** The x labels and the line data set of a LineChart. */
public class LineData extends ChartData<LineDataSet> {
    public LineData(List<String> xVals, LineDataSet dataSet) {
        super(xVals, dataSet);
    }
}
