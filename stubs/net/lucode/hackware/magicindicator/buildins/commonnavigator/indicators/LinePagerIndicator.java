// Stand-in for the MagicIndicator library (not served by Maven Central): only the members this project calls, written from its callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A line at the bottom edge under the current tab. Between two tabs the left edge moves by the
 * start interpolator and the right edge by the end interpolator, and the colour blends.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the whole title (the default). */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line is as wide as the title's text. */
    public static final int MODE_WRAP_CONTENT = 1;
    /** The line is lineWidth wide, centred under the title. */
    public static final int MODE_EXACTLY = 2;

    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private List<Integer> mColors = Collections.singletonList(Color.BLACK);
    private List<View> mTitles = Collections.emptyList();
    private float mPosition;
    private ValueAnimator mAnimator;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mLineHeight = 3 * density;
        mLineWidth = 10 * density;
    }

    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        invalidate();
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator != null ? startInterpolator : new LinearInterpolator();
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator != null ? endInterpolator : new LinearInterpolator();
    }

    /** One colour per tab, repeated when there are more tabs than colours. */
    public void setColors(Integer... colors) {
        // A null or empty argument keeps the previous colours here, whereas the library stores the
        // given list as it is.
        if (colors != null && colors.length > 0) {
            mColors = Arrays.asList(colors);
            invalidate();
        }
    }

    @Override
    public void setTitleViews(List<View> titleViews) {
        mTitles = titleViews;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mPosition = position + positionOffset;
        invalidate();
    }

    /**
     * When smooth, the line slides over 250 ms with its own animator here. The library's
     * LinePagerIndicator does nothing in onPageSelected and moves only through onPageScrolled.
     */
    @Override
    public void onPageSelected(int position, boolean smooth) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (smooth && mPosition != position) {
            mAnimator = ValueAnimator.ofFloat(mPosition, position);
            mAnimator.setDuration(250);
            mAnimator.addUpdateListener(a -> {
                mPosition = (Float) a.getAnimatedValue();
                invalidate();
            });
            mAnimator.start();
        } else {
            mPosition = position;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = mTitles.size();
        if (n == 0) {
            return;
        }
        int i = Math.max(0, Math.min(n - 1, (int) Math.floor(mPosition)));
        int j = Math.min(i + 1, n - 1);
        float f = Math.max(0, Math.min(1, mPosition - i));
        float[] a = lineBounds(mTitles.get(i));
        float[] b = lineBounds(mTitles.get(j));
        float left = a[0] + (b[0] - a[0]) * mStartInterpolator.getInterpolation(f);
        float right = a[1] + (b[1] - a[1]) * mEndInterpolator.getInterpolation(f);
        mRect.set(left, getHeight() - mLineHeight, right, getHeight());
        mPaint.setColor(blend(mColors.get(i % mColors.size()), mColors.get(j % mColors.size()), f));
        canvas.drawRoundRect(mRect, mRoundRadius, mRoundRadius, mPaint);
    }

    private float[] lineBounds(View title) {
        float left = title.getLeft();
        float right = title.getRight();
        if (mMode == MODE_EXACTLY) {
            float centre = (left + right) / 2;
            return new float[]{centre - mLineWidth / 2, centre + mLineWidth / 2};
        }
        if (mMode == MODE_WRAP_CONTENT && title instanceof TextView) {
            TextView tv = (TextView) title;
            float textWidth = tv.getPaint().measureText(tv.getText().toString());
            float centre = left + tv.getPaddingLeft() + (title.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight()) / 2f;
            return new float[]{centre - textWidth / 2, centre + textWidth / 2};
        }
        return new float[]{left, right};
    }

    private static int blend(int from, int to, float f) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }
}
