// Stand-in for the old MPAndroidChart API (not served by Maven Central): only the members this project calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.List;

/**
 * Draws the entries of a LineData as a line with circles over a value grid, x labels from the
 * data's x values and y labels followed by the unit. After zoom the chart is wider than the view
 * and scrolls sideways by dragging. animateX only keeps the duration: the chart is drawn at once.
 */
public class LineChart extends Chart<LineData> {
    private boolean mDrawVerticalGrid = true;
    private boolean mDrawGridBackground = true;
    private String mUnit = "";
    private final XLabels mXLabels = new XLabels();
    private final YLabels mYLabels = new YLabels();
    private float mScaleX = 1f;
    private float mOffsetX;
    private float mLastTouchX;
    private int mAnimationMillis;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawVerticalGrid(boolean enabled) {
        mDrawVerticalGrid = enabled;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    /** Text appended to each y label, e.g. " 人". */
    public void setUnit(String unit) {
        mUnit = unit != null ? unit : "";
        invalidate();
    }

    public XLabels getXLabels() {
        return mXLabels;
    }

    public YLabels getYLabels() {
        return mYLabels;
    }

    /** Multiplies the horizontal zoom by scaleX around view x; scaleY and y are not used (the value axis always fits). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float newScale = Math.max(1f, mScaleX * scaleX);
        mOffsetX = (mOffsetX + x) * (newScale / mScaleX) - x;
        mScaleX = newScale;
        invalidate();
    }

    public void animateX(int durationMillis) {
        mAnimationMillis = durationMillis;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the chart is not zoomed, touches go to the plain View, and when it is zoomed only a
        // sideways drag is handled; the library's chart also zooms by pinch and double tap and
        // highlights the touched value.
        if (mScaleX <= 1f) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mOffsetX -= event.getX() - mLastTouchX;
            invalidate();
        }
        mLastTouchX = event.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawNoData(canvas)) {
            return;
        }
        float d = mDensity;
        LineDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        List<String> xVals = mData.getXVals();
        float min = 0;
        float max = 0;
        int count = xVals.size();
        for (Entry e : entries) {
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
            count = Math.max(count, e.getXIndex() + 1);
        }
        int labelCount = mYLabels.getLabelCount();
        float step = niceStep((max - min) / (labelCount - 1));
        min = (float) Math.floor(min / step) * step;
        float range = step * (labelCount - 1);
        if (min + range < max) {
            range += step;
        }

        float textHeight = mTextPaint.getTextSize();
        float labelWidth = 0;
        for (int i = 0; i < labelCount; i++) {
            labelWidth = Math.max(labelWidth, mTextPaint.measureText(format(min + step * i) + mUnit));
        }
        // Any position other than BOTTOM puts the labels just inside the top edge of the grid,
        // while the library draws TOP above the grid and BOTH_SIDED on both edges.
        boolean xBottom = mXLabels.getPosition() == XLabels.XLabelPosition.BOTTOM;
        float left = labelWidth + 8 * d;
        float right = getWidth() - 10 * d;
        float top = 10 * d;
        float bottom = getHeight() - descriptionHeight() - (xBottom ? textHeight + 8 * d : 4 * d);
        if (right <= left || bottom <= top) {
            return;
        }

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xfff0f0f0);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(0xffd0d0d0);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < labelCount; i++) {
            float value = min + step * i;
            if (value > min + range) {
                break;
            }
            float y = bottom - (value - min) / range * (bottom - top);
            canvas.drawLine(left, y, right, y, mPaint);
            canvas.drawText(format(value) + mUnit, left - 4 * d, y + textHeight / 3, mTextPaint);
        }

        float margin = 12 * d;
        float contentWidth = (right - left) * mScaleX;
        mOffsetX = Math.max(0, Math.min(mOffsetX, contentWidth - (right - left)));
        float spacing = count > 1 ? (contentWidth - 2 * margin) / (count - 1) : 0;
        canvas.save();
        canvas.clipRect(left - 1, 0, right + 1, getHeight());
        canvas.translate(-mOffsetX, 0);
        mTextPaint.setTextAlign(mXLabels.isCenterXLabelText() ? Paint.Align.CENTER : Paint.Align.LEFT);
        for (int i = 0; i < count; i++) {
            float x = left + margin + i * spacing;
            if (mDrawVerticalGrid) {
                canvas.drawLine(x, top, x, bottom, mPaint);
            }
            if (i < xVals.size()) {
                float y = xBottom ? bottom + textHeight + 4 * d : top + textHeight + 2 * d;
                canvas.drawText(xVals.get(i), x, y, mTextPaint);
            }
        }

        mPath.reset();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = left + margin + e.getXIndex() * spacing;
            float y = bottom - (e.getVal() - min) / range * (bottom - top);
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        mPaint.setColor(set.getColor(0));
        mPaint.setStrokeWidth(set.getLineWidth() * d);
        canvas.drawPath(mPath, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(set.getCircleColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float radius = set.getCircleSize() * d;
        for (Entry e : entries) {
            float x = left + margin + e.getXIndex() * spacing;
            float y = bottom - (e.getVal() - min) / range * (bottom - top);
            canvas.drawCircle(x, y, radius, mPaint);
            if (mDrawYValues) {
                canvas.drawText(format(e.getVal()), x, y - radius - 4 * d, mTextPaint);
            }
        }
        canvas.restore();
        // No legend is drawn here, while the library's chart draws one below the data by default.
        drawDescription(canvas);
    }

    private static float niceStep(float raw) {
        if (raw <= 0) {
            return 1;
        }
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        for (float m : new float[]{1, 2, 2.5f, 5, 10}) {
            if (m * magnitude >= raw) {
                return m * magnitude;
            }
        }
        return 10 * magnitude;
    }
}
