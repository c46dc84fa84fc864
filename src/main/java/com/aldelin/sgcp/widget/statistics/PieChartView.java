/*
 * Draws item sizes as pie slices clockwise from twelve o'clock, each slice's angle being its share
 * of mTotal, with a white disc in the middle showing the period label and mActualTotal. Setters
 * store state and ask for a redraw or relayout, and onDraw reads it all back. onTouchEvent and
 * setShowItem share the same angle and radius arithmetic, so a tap on a slice maps to the index
 * that onDraw pulls out. A tap on the disc goes to the listener as onTriggerClicked instead.
 */
package com.aldelin.sgcp.widget.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldelin.sgcp.bean.StatisticsViewState;

/**
 * A pie of items (sizes against a total, 100 for percentages) with a round trigger in the
 * middle that shows the period (view state) and the actual count. Tapping a slice selects it;
 * tapping the trigger reports the state, so the owner can switch the period. The selected slice
 * is drawn pulled out a little.
 */
public class PieChartView extends View {

    /**
     * Canvas angles run clockwise from three o'clock, so -90 starts the first slice at twelve;
     * onTouchEvent subtracts it too so hit angles share this origin.
     */
    private static final float START_ANGLE = -90f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] mColors = new String[0];
    private float[] mItems = new float[0];
    /**
     * Each slice sweeps item * 360 / mTotal degrees, e.g. 25 of 100 gives 90; items summing below
     * mTotal leave part of the circle empty.
     */
    private float mTotal = 100;
    private int mActualTotal;
    /**
     * Only onMeasure reads this; drawing and hit testing use radius(), taken from the actual size.
     */
    private int mRadius;
    private float mRotateSpeed;
    private boolean mAnimEnabled;
    /**
     * -1 means no slice is pulled out.
     */
    private int mShowItem = -1;
    private StatisticsViewState mViewState = StatisticsViewState.this_month;
    private OnPieChartItemSelectedLinstener mListener;

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimEnabled(boolean animEnabled) {
        mAnimEnabled = animEnabled;
    }

    /**
     * No invalidate here, so new colours show on the next redraw, such as the one setItemsSizes
     * asks for.
     */
    public void setItemsColors(String[] colors) {
        mColors = colors == null ? new String[0] : colors;
    }

    /**
     * The array is kept as given, so later changes by the caller appear at the next draw.
     */
    public void setItemsSizes(float[] items) {
        mItems = items == null ? new float[0] : items;
        invalidate();
    }

    public void setRotateSpeed(float rotateSpeed) {
        mRotateSpeed = rotateSpeed;
    }

    /**
     * A total of 0 or less draws no slices and makes slice taps do nothing.
     */
    public void setTotal(int total) {
        mTotal = total;
        invalidate();
    }

    public void setActualTotal(int actualTotal) {
        mActualTotal = actualTotal;
        invalidate();
    }

    /** Sets the count shown in the trigger (0 while new figures are asked for). */
    public void relaseTotal(int actualTotal) {
        setActualTotal(actualTotal);
    }

    public StatisticsViewState getViewState() {
        return mViewState;
    }

    public void setViewState(StatisticsViewState state) {
        mViewState = state;
        invalidate();
    }

    /**
     * Only the measured size depends on this, so a relayout rather than a redraw is asked for.
     */
    public void setRaduis(int radius) {
        mRadius = radius;
        requestLayout();
    }

    public void setOnItemSelectedListener(OnPieChartItemSelectedLinstener listener) {
        mListener = listener;
    }

    /** The colour of the selected slice ("#rrggbb"). */
    public String getShowItemColor() {
        return color(mShowItem < 0 ? 0 : mShowItem);
    }

    /**
     * Colours repeat by index modulo their count, e.g. slice 3 of 3 colours gets colour 0; callers
     * pass a non-negative index.
     */
    private String color(int index) {
        return mColors.length == 0 ? "#9e9e9e" : mColors[index % mColors.length];
    }

    /**
     * Selects a slice and tells the listener its share in percent. With nothing to show (a total
     * of 0 or an index past the items) the listener hears setFree.
     */
    public void setShowItem(int index, boolean anim, boolean notify) {
        // A zero-sized slice cannot be selected either; it also counts as free.
        boolean free = mTotal <= 0 || index < 0 || index >= mItems.length || mItems[index] <= 0;
        mShowItem = free ? -1 : index;
        invalidate();
        if (notify && mListener != null) {
            // E.g. an item of 30 with a total of 60 gives 50.
            float percent = free ? 0 : mItems[index] * 100f / mTotal;
            mListener.onPieChartItemSelected(this, index, color(Math.max(index, 0)), percent, 100f, free, mRotateSpeed);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is the diameter plus horizontal padding for both sides; resolveSize
        // keeps it within the parent's limits.
        int size = mRadius * 2 + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    private float radius() {
        // The 0.9 margin keeps a pulled-out slice inside the view: its offset is 0.06 of this
        // radius, so it reaches 0.954 of the half-size.
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        float angle = START_ANGLE;
        for (int i = 0; i < mItems.length && mTotal > 0; i++) {
            float sweep = mItems[i] * 360f / mTotal;
            float out = i == mShowItem ? r * 0.06f : 0;
            // The slice moves outward along its middle angle, e.g. sweep 90 from -90 gives -45, so
            // it shifts right and up.
            double mid = Math.toRadians(angle + sweep / 2);
            float dx = (float) Math.cos(mid) * out, dy = (float) Math.sin(mid) * out;
            mPaint.setColor(Color.parseColor(color(i)));
            canvas.drawArc(new RectF(cx - r + dx, cy - r + dy, cx + r + dx, cy + r + dy), angle, sweep, true, mPaint);
            angle += sweep;
        }
        mPaint.setColor(Color.WHITE);
        // This disc is the trigger; onTouchEvent uses the same r / 3 to tell it apart from the
        // slices.
        canvas.drawCircle(cx, cy, r / 3, mPaint);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(r / 8);
        canvas.drawText(label(), cx, cy, mTextPaint);
        // The count sits r / 7 below the label's baseline, just over the r / 8 text size.
        canvas.drawText(String.valueOf(mActualTotal), cx, cy + r / 7, mTextPaint);
    }

    private String label() {
        switch (mViewState) {
            case today:
                return "今日";
            case timestamp:
                return "时间段";
            case classify_this_month:
                return "分类";
            case composite_this_month:
                return "综合";
            default:
                // Covers this_month and any other state not listed.
                return "本月";
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming DOWN and MOVE keeps the gesture coming here; only the UP position is acted on.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        double distance = Math.sqrt(dx * dx + dy * dy);
        float r = radius();
        if (distance <= r / 3) {
            if (mListener != null) {
                mListener.onTriggerClicked(mViewState);
            }
        } else if (distance <= r && mTotal > 0) {
            // atan2 gives -180..180 from three o'clock, clockwise on screen; adding 90 and
            // wrapping makes straight up 0 and straight right 90.
            double angle = (Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE + 360) % 360;
            float from = 0;
            for (int i = 0; i < mItems.length; i++) {
                float sweep = mItems[i] * 360f / mTotal;
                // Ranges are half-open, so a tap on a boundary picks the later slice; angles past
                // the last slice pick none, and the pulled-out offset is ignored.
                if (angle >= from && angle < from + sweep) {
                    setShowItem(i, mAnimEnabled, true);
                    break;
                }
                from += sweep;
            }
        }
        return true;
    }
}
