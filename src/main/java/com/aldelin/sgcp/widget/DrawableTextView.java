package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose compound drawables are shown at their own size: setCompoundWithBounds gives
 * each drawable set by setCompoundDrawables its intrinsic bounds, which that call needs to draw it.
 */
public class DrawableTextView extends TextView {

	public DrawableTextView(Context context) {
		super(context);
	}

	public DrawableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCompoundWithBounds() {
		Drawable[] drawables = getCompoundDrawables();
		for (Drawable d : drawables) {
			if (d != null) {
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
		}
		setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}
}
