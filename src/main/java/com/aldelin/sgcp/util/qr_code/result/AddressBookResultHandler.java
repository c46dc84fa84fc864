/*
 * Reads a scanned contact result and joins its values into display text for the result screen. The
 * result is cast to AddressBookParsedResult, so this handler fits only contact results.
 */
package com.aldelin.sgcp.util.qr_code.result;

import android.app.Activity;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

/** A contact card (MECARD or vCard): shows its name, organisation and phone numbers, one a line. */
public final class AddressBookResultHandler extends ResultHandler {

	public AddressBookResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public CharSequence getDisplayContents() {
		AddressBookParsedResult contact = (AddressBookParsedResult) result;
		StringBuilder s = new StringBuilder();
		append(s, contact.getNames());
		append(s, contact.getOrg());
		append(s, contact.getPhoneNumbers());
		return s;
	}

	private static void append(StringBuilder s, String... values) {
		// Any of the three getters may give null, which simply adds nothing.
		if (values == null) {
			return;
		}
		for (String value : values) {
			if (value != null && value.length() > 0) {
				// The break goes before every value except the first, so names {"Ann"}, org null
				// and phones {"1", ""} give "Ann\n1".
				if (s.length() > 0) {
					s.append('\n');
				}
				s.append(value);
			}
		}
	}
}
