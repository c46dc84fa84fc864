package com.aldelin.sgcp.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.aldelin.sgcp.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date (yyyy-MM-dd) in a date dialog for the view that asked (the picker caller). The
 * caller's own text, when it holds a date, is where the dialog starts. Subclasses take the result
 * in onDatePicked, or onCanceled when the dialog is cancelled.
 */
public class DatePickerWidget {
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private final Context mContext;
	private View mCaller;
	private String mMinDate;
	private String mMaxDate;

	public DatePickerWidget(Context context) {
		mContext = context;
	}

	public DatePickerWidget setPickerCaller(View caller) {
		mCaller = caller;
		return this;
	}

	/** The earliest date that can be picked, yyyy-MM-dd; null or empty for none. */
	public DatePickerWidget setMinDate(String date) {
		mMinDate = date;
		return this;
	}

	/** The latest date that can be picked, yyyy-MM-dd; null or empty for none. */
	public DatePickerWidget setMaxDate(String date) {
		mMaxDate = date;
		return this;
	}

	public DatePickerWidget notAllowAfterToday() {
		return setMaxDate(mFormat.format(new Date()));
	}

	public void showDatePicker() {
		Calendar start = Calendar.getInstance();
		Date current = parse(mCaller instanceof TextView ? ((TextView) mCaller).getText().toString() : null);
		if (current != null)
			start.setTime(current);
		final View caller = mCaller;
		DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				c.set(year, month, dayOfMonth);
				onDatePicked(mFormat.format(c.getTime()), caller);
			}
		}, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		Date min = parse(mMinDate);
		Date max = parse(mMaxDate);
		if (min != null)
			dialog.getDatePicker().setMinDate(min.getTime());
		if (max != null)
			dialog.getDatePicker().setMaxDate(max.getTime());
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				onCanceled(caller);
			}
		});
		dialog.show();
	}

	private Date parse(String date) {
		if (!Utils.validateString(date))
			return null;
		try {
			return mFormat.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The picked date, yyyy-MM-dd, for the caller that asked. */
	public void onDatePicked(String date, View caller) {
	}

	protected void onCanceled(View caller) {
	}
}
