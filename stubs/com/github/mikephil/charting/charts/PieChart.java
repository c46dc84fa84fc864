// Stand-in for the old MPAndroidChart API (not served by Maven Central): only the members this project calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;
import java.util.Locale;

/**
 * Draws the entries of a PieData as slices (a ring when the hole is on) with the slice names and
 * values (or percentages) on them. With rotation enabled a drag turns the pie. animateXY only
 * keeps the durations: the chart is drawn at once.
 */
public class PieChart extends Chart<PieData> {
    private boolean mHoleTransparent;
    private float mHoleRadiusPercent = 50f;
    private boolean mDrawCenterText = true;
    private boolean mDrawHole = true;
    private float mRotationAngle = 270f;
    private boolean mDrawXValues = true;
    private boolean mRotationEnabled = true;
    private boolean mUsePercentValues;
    private int[] mHighlighted;
    private int mAnimationMillisX;
    private int mAnimationMillisY;
    private float mLastTouchAngle;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true: the hole shows what is behind the chart; false: it is white. */
    public void setHoleColorTransparent(boolean transparent) {
        mHoleTransparent = transparent;
        invalidate();
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
        invalidate();
    }

    /** Whether the data set's label is written in the hole. */
    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
        invalidate();
    }

    /** Angle in degrees (clockwise from 3 o'clock) where the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
        invalidate();
    }

    /** Whether the slice names (x values) are written on the slices. */
    public void setDrawXValues(boolean enabled) {
        mDrawXValues = enabled;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** true: values are written as percentages of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        mAnimationMillisX = durationMillisX;
        mAnimationMillisY = durationMillisY;
        invalidate();
    }

    /** Indices of the slices drawn pulled out (null: none). */
    public void highlightValues(int[] sliceIndices) {
        mHighlighted = sliceIndices;
        invalidate();
    }

    /**
     * Only a drag that turns the pie is handled here; unlike MPAndroidChart, where tapping a slice
     * highlights it and pulls it out, a tap changes nothing, so slices are highlighted only
     * through highlightValues.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRotationEnabled) {
            return super.onTouchEvent(event);
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mRotationAngle = (mRotationAngle + angle - mLastTouchAngle + 360) % 360;
            invalidate();
        }
        mLastTouchAngle = angle;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawNoData(canvas)) {
            return;
        }
        float d = mDensity;
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        List<String> xVals = mData.getXVals();
        float total = 0;
        for (Entry e : entries) {
            total += Math.abs(e.getVal());
        }
        float cx = getWidth() / 2f;
        float cy = (getHeight() - descriptionHeight()) / 2f;
        float radius = Math.min(cx, cy) - 12 * d;
        if (radius <= 0 || total <= 0) {
            return;
        }
        float inner = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0;
        float space = set.getSliceSpace();
        float textHeight = mTextPaint.getTextSize();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float start = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / total * 360f;
            double mid = Math.toRadians(start + sweep / 2);
            float shift = isHighlighted(i) ? 8 * d : 0;
            float sx = cx + (float) Math.cos(mid) * shift;
            float sy = cy + (float) Math.sin(mid) * shift;
            mPaint.setColor(set.getColor(i));
            float drawSweep = Math.max(0, sweep - (entries.size() > 1 ? space : 0));
            float drawStart = start + (sweep - drawSweep) / 2;
            if (inner > 0) {
                float r = (radius + inner) / 2;
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(radius - inner);
                mOval.set(sx - r, sy - r, sx + r, sy + r);
                canvas.drawArc(mOval, drawStart, drawSweep, false, mPaint);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mOval.set(sx - radius, sy - radius, sx + radius, sy + radius);
                canvas.drawArc(mOval, drawStart, drawSweep, true, mPaint);
            }
            float lr = inner > 0 ? (radius + inner) / 2 : radius * 0.65f;
            float lx = sx + (float) Math.cos(mid) * lr;
            float ly = sy + (float) Math.sin(mid) * lr;
            String value = mUsePercentValues
                    ? String.format(Locale.US, "%.1f %%", Math.abs(e.getVal()) / total * 100)
                    : format(e.getVal());
            int index = e.getXIndex();
            boolean name = mDrawXValues && index >= 0 && index < xVals.size();
            if (name && mDrawYValues) {
                canvas.drawText(xVals.get(index), lx, ly - 2, mTextPaint);
                canvas.drawText(value, lx, ly + textHeight, mTextPaint);
            } else if (name) {
                canvas.drawText(xVals.get(index), lx, ly + textHeight / 3, mTextPaint);
            } else if (mDrawYValues) {
                canvas.drawText(value, lx, ly + textHeight / 3, mTextPaint);
            }
            start += sweep;
        }
        if (inner > 0 && !mHoleTransparent) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, inner - radius * 0.02f, mPaint);
        }
        String label = set.getLabel();
        if (mDrawCenterText && inner > 0 && label != null && !label.isEmpty()) {
            canvas.drawText(label, cx, cy + textHeight / 3, mTextPaint);
        }
        drawDescription(canvas);
    }

    private boolean isHighlighted(int index) {
        if (mHighlighted != null) {
            for (int i : mHighlighted) {
                if (i == index) {
                    return true;
                }
            }
        }
        return false;
    }
}
