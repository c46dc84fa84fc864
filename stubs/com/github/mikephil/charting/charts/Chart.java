// Stand-in for the old MPAndroidChart API (not served by Maven Central): only the members this project calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

import java.util.Locale;

/** Base of the charts: keeps the data and the common settings; subclasses draw the data in onDraw. */
public abstract class Chart<D extends ChartData<?>> extends View {
    protected D mData;
    protected String mDescription = "";
    protected boolean mDrawYValues = true;
    protected final float mDensity;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
    }

    public void setData(D data) {
        mData = data;
        invalidate();
    }

    public D getData() {
        return mData;
    }

    /** Text drawn at the bottom right corner ("" for none). */
    public void setDescription(String description) {
        mDescription = description;
        invalidate();
    }

    /** Whether each value is written next to its point or slice. */
    public void setDrawYValues(boolean enabled) {
        mDrawYValues = enabled;
        invalidate();
    }

    /** Draws "暂无数据" and returns true when there is nothing to draw. */
    protected boolean drawNoData(Canvas canvas) {
        if (mData != null && mData.getDataSet() != null && !mData.getDataSet().getYVals().isEmpty()) {
            return false;
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("暂无数据", getWidth() / 2f, getHeight() / 2f, mTextPaint);
        return true;
    }

    protected void drawDescription(Canvas canvas) {
        if (mDescription != null && !mDescription.isEmpty()) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - 4 * mDensity, getHeight() - 4 * mDensity, mTextPaint);
        }
    }

    protected float descriptionHeight() {
        return mDescription == null || mDescription.isEmpty() ? 0 : mTextPaint.getTextSize() + 4 * mDensity;
    }

    protected static String format(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }
}
