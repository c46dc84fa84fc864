package com.aldelin.sgcp.widget.datepicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scrolling value picker of the time and date pop-ups: the platform's NumberPicker under the
 * name the layouts use.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
