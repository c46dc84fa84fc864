/*
 * Draws a vertical wheel of values and turns vertical drags into a picked value. Its state is the
 * range mMinValue..mMaxValue, the picked mValue and optional label strings, and every setter
 * clamps mValue into the range. ACTION_DOWN records the start value and y position, and each move
 * recomputes the pick from there in whole row heights, wrapping or clamping by mWrap. Moves report
 * each change to the scrolling listener, while up or cancel reports to the value listener once,
 * and only if the pick differs from the start. Setters do not notify, except smoothScrollToValue
 * with needRespond.
 */
package com.aldelin.lib.widget.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel picker: shows showCount rows of the values around the picked one; a vertical drag moves
 * the pick by whole rows and, when the drag ends, reports the change to OnValueChangeListener.
 * Values run minValue..maxValue; with displayed values each value shows displayedValues[value -
 * minValue], otherwise the number, zero-padded to the width of maxValue ("00".."59").
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public interface OnValueChangeListenerInScrolling {
        void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal);
    }

    /**
     * Labels indexed from mMinValue; when null, the number itself is drawn.
     */
    private String[] mDisplayedValues;
    private int mMinValue = 0;
    private int mMaxValue = 0;
    private int mValue = 0;
    private boolean mWrap = true;
    /**
     * Rows shown; the row height is the view height divided by this, and count / 2 rows are drawn
     * on each side of the pick.
     */
    private int mShowCount = 3;
    private boolean mShowDivider = true;
    private int mNormalTextSize, mSelectTextSize, mHintTextSize;
    private int mNormalColor = 0xff555555, mSelectedColor = 0xffee5544, mHintColor = 0xffee5544,
            mDividerColor = 0xffee5544;
    private OnValueChangeListener mListener;
    private OnValueChangeListenerInScrolling mScrollListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The drag anchors mDownY and mDownValue are set on ACTION_DOWN, and mScrolling stays true
     * until up or cancel.
     */
    private float mDownY;
    private int mDownValue;
    private boolean mScrolling;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Text sizes follow the user's font scale: 14 sp normal and hint, 16 sp picked.
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        mNormalTextSize = (int) (14 * sp);
        mSelectTextSize = (int) (16 * sp);
        mHintTextSize = (int) (14 * sp);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    public void setOnValueChangeListenerInScrolling(OnValueChangeListenerInScrolling listener) {
        mScrollListener = listener;
    }

    /** 0 or less keeps the default size. */
    public void setNormalTextSize(int px) {
        if (px > 0) mNormalTextSize = px;
        invalidate();
    }

    public void setSelectTextSize(int px) {
        if (px > 0) mSelectTextSize = px;
        invalidate();
    }

    public void setHintTextSize(int px) {
        if (px > 0) mHintTextSize = px;
        invalidate();
    }

    /** 0 or less keeps 3 rows. */
    public void setShowCount(int count) {
        if (count > 0) mShowCount = count;
        requestLayout();
    }

    public void setShowDivider(boolean show) {
        mShowDivider = show;
        invalidate();
    }

    public void setWrapSelectorWheel(boolean wrap) {
        mWrap = wrap;
    }

    public void setSelectedTextColor(int color) {
        mSelectedColor = color;
        invalidate();
    }

    public void setHintTextColor(int color) {
        mHintColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setNormalTextColor(int color) {
        mNormalColor = color;
        invalidate();
    }

    public void setMinValue(int min) {
        mMinValue = min;
        // Raising max along with min keeps min <= max, so clamp stays well defined.
        if (mMaxValue < min) mMaxValue = min;
        mValue = clamp(mValue);
        invalidate();
    }

    public void setMaxValue(int max) {
        // A max below min is raised to min, giving a one-value range.
        mMaxValue = Math.max(max, mMinValue);
        mValue = clamp(mValue);
        invalidate();
    }

    public int getMinValue() {
        return mMinValue;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    /** Sets the picked value (clamped to the range) without telling the listener. */
    public void setValue(int value) {
        mValue = clamp(value);
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    public String[] getDisplayedValues() {
        return mDisplayedValues;
    }

    /** Picks the index-th displayed value (index counted from minValue). */
    public void setPickedIndexRelativeToRaw(int index) {
        setValue(mMinValue + index);
    }

    public int getPickedIndexRelativeToRaw() {
        return mValue - mMinValue;
    }

    /** New values with range 0..length-1 and the given index picked; the listener is not told. */
    public void setDisplayedValuesAndPickedIndex(String[] values, int pickedIndex, boolean needRefresh) {
        mDisplayedValues = values;
        mMinValue = 0;
        // A null or empty list gives the range 0..0. With null, the number 0 is drawn; with an
        // empty array, contentOf finds no label and draws an empty string.
        mMaxValue = values == null || values.length == 0 ? 0 : values.length - 1;
        // An index past the list is clamped, so index 30 on a 28-entry list picks 27.
        mValue = clamp(pickedIndex);
        invalidate();
    }

    /** New values, keeping the picked index when it still fits (else the first value). */
    public void refreshByNewDisplayedValues(String[] values) {
        // The current index is clamped into the new list, so when it no longer fits the last entry
        // is picked.
        setDisplayedValuesAndPickedIndex(values, mValue - mMinValue, true);
    }

    /**
     * Moves the pick from fromValue to toValue; with needRespond the listener is told of the change
     * as after a drag by the user.
     */
    public void smoothScrollToValue(int fromValue, int toValue, boolean needRespond) {
        // The pick jumps at once. With needRespond the listener is called even when the old and
        // new values are equal.
        int old = clamp(fromValue);
        mValue = clamp(toValue);
        invalidate();
        if (needRespond && mListener != null) {
            mListener.onValueChange(this, old, mValue);
        }
    }

    public String getContentByCurrValue() {
        return contentOf(mValue);
    }

    public boolean isScrolling() {
        return mScrolling;
    }

    private String contentOf(int value) {
        if (mDisplayedValues != null) {
            int i = value - mMinValue;
            // A value with no matching label draws as an empty string.
            return i >= 0 && i < mDisplayedValues.length ? mDisplayedValues[i] : "";
        }
        // Padded to the digit count of maxValue, ignoring its sign: with max 59, the value 5 shows
        // as "05".
        int width = String.valueOf(Math.abs(mMaxValue)).length();
        return String.format(java.util.Locale.US, "%0" + width + "d", value);
    }

    private int clamp(int value) {
        return Math.max(mMinValue, Math.min(mMaxValue, value));
    }

    private int rowHeight() {
        // Before layout the height is 0, so the fallback uses the same row height that onMeasure
        // asks for.
        int h = getHeight() > 0 ? getHeight() / mShowCount : 0;
        return h > 0 ? h : (int) (mSelectTextSize * 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each row asks for twice the picked text size: 16 sp at a scale of 3 gives 48 px text, 96
        // px rows and 288 px for 3 rows, which resolveSize then fits to the parent's spec.
        int desiredH = (int) (mSelectTextSize * 2f * mShowCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredH, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled picker consumes no touch events, so they go to the parent.
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownValue = mValue;
                mScrolling = true;
                // Returning true on down is what makes the view receive the following move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE: {
                int before = mValue;
                // Recomputed from the drag start on every move, so rounding never adds up. A
                // finger moved up 130 px with 96 px rows gives round(1.35), one step to the next
                // value.
                mValue = stepFrom(mDownValue, Math.round((mDownY - event.getY()) / rowHeight()));
                if (before != mValue && mScrollListener != null) {
                    mScrollListener.onValueChangeInScrolling(this, before, mValue);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final pick comes from where the finger lifts. Changes made during the drag
                // reached only the scrolling listener.
                mValue = stepFrom(mDownValue, Math.round((mDownY - event.getY()) / rowHeight()));
                mScrolling = false;
                invalidate();
                if (mValue != mDownValue && mListener != null) {
                    mListener.onValueChange(this, mDownValue, mValue);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int stepFrom(int start, int steps) {
        int count = mMaxValue - mMinValue + 1;
        if (mWrap && count > 0) {
            // floorMod keeps negative steps in range: with range 0..11, start 1 and -3 steps,
            // floorMod(-2, 12) gives 10.
            return mMinValue + Math.floorMod(start - mMinValue + steps, count);
        }
        return clamp(start + steps);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int row = rowHeight();
        float cx = getWidth() / 2f;
        int half = mShowCount / 2;
        int count = mMaxValue - mMinValue + 1;
        for (int i = -half; i <= half; i++) {
            int v = mValue + i;
            if (v < mMinValue || v > mMaxValue) {
                // Without wrapping, rows beyond the range stay blank; with it, they show values
                // from the other end, as stepFrom picks them.
                if (!mWrap || count <= 0) continue;
                v = mMinValue + Math.floorMod(v - mMinValue, count);
            }
            boolean picked = i == 0;
            mPaint.setColor(picked ? mSelectedColor : mNormalColor);
            mPaint.setTextSize(picked ? mSelectTextSize : mNormalTextSize);
            // Row i is centred at (half + i) * row + row / 2. Subtracting half of ascent plus
            // descent moves the baseline so the glyphs centre on that line, and it uses the text
            // size just set.
            float cy = (half + i) * row + row / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
            canvas.drawText(contentOf(v), cx, cy, mPaint);
        }
        if (mShowDivider) {
            mPaint.setColor(mDividerColor);
            // The two lines frame the middle row, the picked one.
            canvas.drawLine(0, half * row, getWidth(), half * row, mPaint);
            canvas.drawLine(0, (half + 1) * row, getWidth(), (half + 1) * row, mPaint);
        }
    }
}
