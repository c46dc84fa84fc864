/*
 * An EditText that swaps its right drawable and text color while pressed, once setTextColors has
 * turned on button mode. setRightDrawables stores both drawables and shows the normal one. On a
 * touch down the pressed pair is shown, and on up or cancel the normal pair returns.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class SelectorDrawableEditText extends EditText {
	private Drawable mRightNormalDrawable, mRightPressDrawable;
	/**
	 * False until setTextColors runs; until then touches change nothing here.
	 */
	private boolean isButton = false;
	private int mColorNormal, mColorPress;

	public SelectorDrawableEditText(Context context) {
		super(context);
	}

	public SelectorDrawableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRightDrawables(Drawable normal, Drawable press) {
		mRightNormalDrawable = normal;
		mRightPressDrawable = press;
		setCompoundDrawablesWithIntrinsicBounds(null, null, mRightNormalDrawable, null);
	}
	
	public void setTextColors(int colorNormal,int colorPress){
		isButton = true;
		mColorNormal = colorNormal;
		mColorPress = colorPress;
		setTextColor(mColorNormal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(this.isButton) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// If setRightDrawables was never called, both drawables are null and the right
					// slot is cleared.
					setCompoundDrawablesWithIntrinsicBounds(null, null, mRightPressDrawable, null);
					setTextColor(mColorPress);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					setCompoundDrawablesWithIntrinsicBounds(null, null, mRightNormalDrawable, null);
					setTextColor(mColorNormal);
					break;

				default:
					break;
			}
		}

		// The event is always passed on, so normal text editing still works.
		return super.onTouchEvent(event);
	}

}
