/*
 * A TextView whose text color shows the pressed color while a finger is down or moving and the
 * normal color on any other action. The XML constructor reads the colors from SelectorDrawableView
 * attributes, falling back to black and white resources, and starts in the normal color.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.aldelin.sgcp.R;

public class SelectorDrawableTextView extends TextView {

	private Drawable mLeftNormalDrawable, mLeftPressDrawable;
	private int mColorNormal, mColorPress;

	/**
	 * Built this way, both colors stay 0.
	 */
	public SelectorDrawableTextView(Context context) {
		super(context);
	}

	public SelectorDrawableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray drawables = context.obtainStyledAttributes(attrs,
				R.styleable.SelectorDrawableView);

		mLeftNormalDrawable = context.getResources().getDrawable(
				drawables.getResourceId(
						0,
						R.drawable.ic_launcher));
		mLeftPressDrawable = context.getResources().getDrawable(
				drawables.getResourceId(
						1,
						R.drawable.ic_launcher));

		// Indices 2 and 3 of the styleable hold color resource ids, which getColor turns into
		// color values.
		mColorNormal = context.getResources().getColor(
				drawables.getResourceId(
						2,
						R.color.Black));
		mColorPress = context.getResources().getColor(
				drawables.getResourceId(3,
						R.color.white));
		// Recycled only after all four values are read.
		drawables.recycle();
		setTextColor(mColorNormal);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setTextColor(mColorPress);
			break;
		case MotionEvent.ACTION_MOVE:
			setTextColor(mColorPress);
			break;
		// Covers up, cancel and every other action, so the normal color returns when the touch
		// ends.
		default:
			setTextColor(mColorNormal);
			break;
		}

		return super.onTouchEvent(event);
	}

}
