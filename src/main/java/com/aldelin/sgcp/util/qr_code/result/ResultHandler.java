package com.aldelin.sgcp.util.qr_code.result;

import android.app.Activity;
import android.content.Intent;

import com.aldelin.sgcp.android.activity.qr_code.ScanResultActivity;
import com.google.zxing.client.result.ParsedResult;

/**
 * What the scanner does with a decoded code: each kind of result says how it reads, and the
 * result screen shows it.
 */
public abstract class ResultHandler {

	protected final Activity activity;
	protected final ParsedResult result;

	protected ResultHandler(Activity activity, ParsedResult result) {
		this.activity = activity;
		this.result = result;
	}

	/** The text the result screen shows. */
	public abstract CharSequence getDisplayContents();

	/** Opens the result screen with the display contents. */
	public void handle() {
		Intent intent = new Intent(activity, ScanResultActivity.class);
		intent.putExtra("scan_result", getDisplayContents().toString());
		activity.startActivity(intent);
	}
}
