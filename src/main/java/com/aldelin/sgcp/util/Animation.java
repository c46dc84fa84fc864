package com.aldelin.sgcp.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch feedback for module icons.
 */
public class Animation {

	/** Darkens the icon while a finger is on it; the touch still goes on to the click listener. */
	public static void addTouchLight(final ImageView view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					view.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					view.clearColorFilter();
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
}
