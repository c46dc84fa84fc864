// Stand-in for the old MPAndroidChart API (not served by Maven Central): only the members this project calls, written from its callers.
package com.github.mikephil.charting.utils;

/** Settings of a LineChart's x labels. */
public class XLabels {
    public enum XLabelPosition {
        /** Below the chart area. */
        BOTTOM,
        /** Inside the chart area, along its top edge. */
        TOP_INSIDE
    }

    private boolean mCenterXLabelText;
    private XLabelPosition mPosition = XLabelPosition.BOTTOM;

    /** true: each label is centred on its point; false: it starts at its point. */
    public void setCenterXLabelText(boolean center) {
        mCenterXLabelText = center;
    }

    public boolean isCenterXLabelText() {
        return mCenterXLabelText;
    }

    public void setPosition(XLabelPosition position) {
        mPosition = position;
    }

    public XLabelPosition getPosition() {
        return mPosition;
    }
}
