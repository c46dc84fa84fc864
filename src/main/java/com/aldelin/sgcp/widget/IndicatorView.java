/*
 * Draws a signal-style indicator of one to four rising bars for a value within a min to max range.
 * setScale splits the range into four integer units. setCurrentScal turns the current value into a
 * bar count kept in mCounts and requests a redraw. onDraw passes one bar per entry to the shared
 * Chart helper. onMeasure has to run before drawing, because it derives bar width, gap and height
 * from the screen size; the two lower bars use one paint and the two upper bars another.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Utils;

import java.util.ArrayList;

public class IndicatorView extends View {

    private Paint mLowIndicatorPaint;
    private Paint mHeightIndicatorPaint;
    /**
     * Bar width and gap are given against a 60-unit reference width and are scaled in onMeasure.
     */
    private final int INDICATORWIDTH = 12;
    private final int INDICATORINTERVAL = 4;
    private final int MINWIDTH = 60;
    private int mMinWdith;
    private int mMinHeight;
    private int mMaxScale;
    private int mMinScale;
    private int mCurrentScale = 0;
    private int mHeight;
    private int mWidth;
    private ArrayList<Integer> mCounts = new ArrayList<Integer>();
    private Chart mChart = new Chart();
    private Context mContext;
    private int mUnitScale;
    private int mIndicatorWidth;
    private int mIndicatorInterval;

    public IndicatorView(Context context) {
        super(context);
        mContext = context;
        mLowIndicatorPaint = new Paint();
        mHeightIndicatorPaint = new Paint();
        mLowIndicatorPaint.setColor(mContext.getResources().getColor(
                R.color.sgcp_indicator_blue));
        mHeightIndicatorPaint.setColor(mContext.getResources().getColor(
                R.color.sgcp_indicator_blue_hide));
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray mTypedArray = mContext.obtainStyledAttributes(attrs,
                R.styleable.IndicatorView);
        mLowIndicatorPaint = new Paint();
        mHeightIndicatorPaint = new Paint();
        mLowIndicatorPaint.setColor(mContext.getResources().getColor(
                R.color.sgcp_indicator_blue));
        mHeightIndicatorPaint.setColor(mContext.getResources().getColor(
                R.color.sgcp_indicator_blue_hide));
        // Attribute indices 0, 1 and 2 are read as max, min and current; missing values default to
        // 0, which gives a zero unit and therefore no bars.
        mMaxScale = mTypedArray.getInt(0, 0);
        mMinScale = mTypedArray.getInt(1, 0);
        mCurrentScale = mTypedArray.getInt(2, 0);
        mTypedArray.recycle();

        setScale(mMinScale, mMaxScale);
        setCurrentScal(mCurrentScale);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setScale(int min, int max) {
        this.mMaxScale = max;
        this.mMinScale = min;

        // Integer division: a range of 0 to 100 gives 25, while any range under 4 gives 0, so
        // setCurrentScal then adds no bars.
        mUnitScale = (mMaxScale - mMinScale) / 4;
    }

    public synchronized void setCurrentScal(int currentScale) {
        this.mCurrentScale = currentScale;
        mCounts.clear();
        // With a zero unit the counts are cleared but no redraw is posted from here.
        if (mUnitScale != 0) {
            // one to four bars, depending on the current scale
            int cruuentIndicatorInterval = mCurrentScale / mUnitScale == 0 ? 1
                    : mCurrentScale / mUnitScale;
            // Example with unit 25: a current value of 10 gives 0, which is raised to 1 bar; 60
            // gives 2; 200 gives 8, capped to 4. The value is divided as is, without subtracting
            // the minimum, and -30 gives -1, so the loop adds nothing.
            if (cruuentIndicatorInterval > 4) {
                cruuentIndicatorInterval = 4;
            }
            for (int i = 0; i < cruuentIndicatorInterval; i++) {
                // onDraw uses only the number of entries; the stored values themselves are not
                // read there.
                mCounts.add(mUnitScale * (i + 1));
            }
            postInvalidate();
        }

    }

    public void clearCounts() {
        mCounts.clear();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Integer[] mScreenSize = Utils.getScreenInfo();
        // Example: if the first screen value is 1080, the minimum width is 135, the minimum height
        // 90, the bar width 27 and the gap 9.
        this.mMinWdith = mScreenSize[0] / 8;
        this.mMinHeight = mMinWdith * 2 / 3;
        this.mIndicatorWidth = mMinWdith * INDICATORWIDTH / MINWIDTH;
        this.mIndicatorInterval = mMinWdith * INDICATORINTERVAL / MINWIDTH;
        // AT_MOST takes the minimum outright; the other modes take the spec size, but never less
        // than the minimum.
        mWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? mMinWdith
                : MeasureSpec.getSize(widthMeasureSpec) > mMinWdith ? MeasureSpec
                        .getSize(widthMeasureSpec) : mMinWdith;
        mHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? this.mMinHeight
                : MeasureSpec.getSize(heightMeasureSpec) > this.mMinHeight ? MeasureSpec
                        .getSize(heightMeasureSpec) : this.mMinHeight;
        // Adds two bar widths to the measured width; onDraw starts the first bar one bar width in
        // from the left edge.
        mWidth = mWidth + mIndicatorWidth * 2;
        // Chart gets the full view height as its maximum on every measure.
        mChart.setMaxHeight(mHeight);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < mCounts.size(); i++) {
            // Bar i is i + 1 quarters of the view height; with height 90 the bars are 22, 45, 67
            // and 90 tall.
            mChart.setCurrentHegiht(mHeight * (i + 1) / 4);
            mChart.setWidth(mIndicatorWidth);
            // Example with bar width 27 and gap 9: the bars start at x 27, 63, 99 and 135.
            mChart.setXStart(mIndicatorWidth + mIndicatorWidth * i
                    + mIndicatorInterval * i);
            // The third and fourth bars use the second paint, the first two the first paint.
            if (i > 1) {
                mChart.drawSelf(canvas, mHeightIndicatorPaint);
            } else {
                mChart.drawSelf(canvas, mLowIndicatorPaint);
            }
        }
    }

}
