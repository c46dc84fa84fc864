package com.aldelin.sgcp.util.qr_code.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/** Any code that is not a contact card: shows the scanned text as it is. */
public final class TextResultHandler extends ResultHandler {

	private final Result rawResult;

	public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
		super(activity, result);
		this.rawResult = rawResult;
	}

	@Override
	public CharSequence getDisplayContents() {
		return rawResult.getText();
	}
}
