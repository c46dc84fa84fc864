/*
 * Shows text on one line cut off with an ellipsis and adds an expand icon on the right when the
 * text does not fit. Tapping expands it to wrap over as many lines as needed, and tapping again
 * collapses it. The icon check is posted because the layout it reads does not exist until the view
 * has been laid out. The click listener and the posted check share isPreviousEllipsized.
 */
package com.aldelin.lib.widget.textview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.aldelin.lib.widget.R;

public class ExpandTextView extends TextView {
    /**
     * Set when the text is found ellipsized, so a click on the expanded text knows it may collapse
     * it again; it is not cleared anywhere, and text that never overflowed ignores clicks.
     */
    private boolean isPreviousEllipsized;

    // Toggles between the single-line ellipsized state and the fully expanded text
    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isEllipsized()) {
                isPreviousEllipsized = true;

                removeExpandDrawable();

                // Turning off single-line mode and ellipsizing lets the full text wrap over as
                // many lines as it needs.
                setSingleLine(false);
                setEllipsize(null);
            } else if (isPreviousEllipsized) {
                setExpandDrawable();

                setSingleLine(true);
                setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    };

    public ExpandTextView(Context context) {
        super(context);
        init();
    }

    public ExpandTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);

        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);

        setOnClickListener(mOnClickListener);

        // Posted because getLayout() returns null until the first layout pass, so checking during
        // construction would always report not ellipsized.
        post(new Runnable() {
            @Override
            public void run() {
                if (isEllipsized()) {
                    isPreviousEllipsized = true;
                    setExpandDrawable();
                } else {
                    removeExpandDrawable();
                }
            }
        });
    }

    public boolean isEllipsized() {
        Layout layout = getLayout();

        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                // Only the last line is checked because TruncateAt.END puts the ellipsis there,
                // and in single-line mode that is the only line.
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void setExpandDrawable() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, getExpandDrawable(), null);
    }

    public void removeExpandDrawable() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private Drawable getExpandDrawable() {
        return ContextCompat.getDrawable(getContext(), R.drawable.ic_expand_textview);
    }

    public boolean isOverFlowed() {
        // With width 300 and padding 10 on each side, available width is 280, so text measuring
        // 300px counts as overflowed.
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        Paint textViewPaint = getPaint();
        float textWidth = textViewPaint.measureText(getText().toString());

        if (textWidth > availableWidth) {
            return true;
        } else {
            return false;
        }
    }
}
