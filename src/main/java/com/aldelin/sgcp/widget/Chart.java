package com.aldelin.sgcp.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One upright bar of an indicator: it stands on the bottom of a strip of the given maximum
 * height, at xStart, with the given width and current height.
 */
public class Chart {

    private int mMaxHeight;
    private int mCurrentHeight;
    private int mWidth;
    private int mXStart;

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    public void setCurrentHegiht(int currentHeight) {
        mCurrentHeight = currentHeight;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setXStart(int xStart) {
        mXStart = xStart;
    }

    public void drawSelf(Canvas canvas, Paint paint) {
        canvas.drawRect(mXStart, mMaxHeight - mCurrentHeight, mXStart + mWidth, mMaxHeight, paint);
    }
}
