package com.aldelin.sgcp.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The DrawerLayout that holds a GridActivity's content and its left organisation drawer. Besides
 * the plain DrawerLayout behaviour it accepts a size that is not exact (a DrawerLayout must be
 * measured EXACTLY, which fails when it sits inside a wrapping parent) and ignores the
 * out-of-range pointer indexes a multi-touch gesture can make the drag helper throw on.
 */
public class AdanceDrawerLayout extends DrawerLayout {

	public AdanceDrawerLayout(Context context) {
		super(context);
	}

	public AdanceDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdanceDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(exactly(widthMeasureSpec), exactly(heightMeasureSpec));
	}

	private static int exactly(int measureSpec) {
		if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) {
			return measureSpec;
		}
		return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureSpec), MeasureSpec.EXACTLY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
