package com.aldelin.sgcp.widget.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

/**
 * A date picker dialog in spinner form, whose callers hide the day (and month) columns to pick a
 * year or a month: findDatePicker finds its DatePicker in the shown dialog's view tree.
 */
public class YearDatePickerDialog extends DatePickerDialog {

	@SuppressWarnings("deprecation")
	public YearDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, AlertDialog.THEME_HOLO_LIGHT, callBack, year, monthOfYear, dayOfMonth);
	}

	/** The first DatePicker under group, depth first; null when there is none. */
	public DatePicker findDatePicker(ViewGroup group) {
		if (group == null) {
			return null;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof DatePicker) {
				return (DatePicker) child;
			}
			if (child instanceof ViewGroup) {
				DatePicker found = findDatePicker((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
