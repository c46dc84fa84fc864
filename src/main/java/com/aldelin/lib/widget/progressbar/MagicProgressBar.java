/*
 * Draws a rounded track and a rounded fill covering mPercent of its width. mPercent is the only
 * drawn state. setPercent jumps straight to a value, while setSmoothPercent animates from the
 * current value over 300 ms, each frame writing mPercent and redrawing. Both clamp their input to
 * 0..1 and cancel any running animation first.
 */
package com.aldelin.lib.widget.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar: a rounded track with a rounded fill of the given fraction (0..1) of its
 * width. {@link #setSmoothPercent(float)} animates the fill from the current fraction.
 */
public class MagicProgressBar extends View {
    private static final int FILL_COLOR = 0xff1cecbe;
    private static final int TRACK_COLOR = 0xffe0e0e0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mPercent;
    private ValueAnimator mAnimator;

    public MagicProgressBar(Context context) {
        this(context, null);
    }

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(float percent) {
        if (mAnimator != null) {
            // Cancelling first stops an earlier animation from overwriting the new value on its
            // next frame.
            mAnimator.cancel();
        }
        mPercent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    public void setSmoothPercent(float percent) {
        float target = Math.max(0f, Math.min(1f, percent));
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from wherever the cancelled animation stopped: cancelled at 0.4 on its way to
        // 0.8, a new target of 0.2 animates from 0.4 down to 0.2.
        mAnimator = ValueAnimator.ofFloat(mPercent, target);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPercent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height gives fully round ends.
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(TRACK_COLOR);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // At 0 only the track is drawn.
        if (mPercent > 0) {
            // The fill reuses mRect with its right edge at the fraction of the width, so width 200
            // at 0.25 gives 50 px.
            mRect.right = getWidth() * mPercent;
            mPaint.setColor(FILL_COLOR);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
