// Stand-in for the old MPAndroidChart API (not served by Maven Central): only the members this project calls, written from its callers.
package com.github.mikephil.charting.data;

import java.util.List;

/** Entries drawn as a line with a circle at each point; sizes are in dp. */
public class LineDataSet extends DataSet {
    private float mLineWidth = 1f;
    private float mCircleSize = 3f;
    private int mHighLightColor = 0xffff0000;
    private int mCircleColor = 0xff8cebff;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public int getCircleColor() {
        return mCircleColor;
    }
}
