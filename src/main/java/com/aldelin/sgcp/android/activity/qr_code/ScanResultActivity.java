/*
 * Shows the text from the "scan_result" intent extra in a full-screen TextView that is built in
 * code with no title bar. No layout resource is used.
 */
package com.aldelin.sgcp.android.activity.qr_code;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.aldelin.sgcp.R;

public class ScanResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise Android throws, so
		// this call has to stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		TextView textView = new TextView(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		textView.setTextColor(getResources().getColor(R.color.text_Dark));
		textView.setTextSize(20);
		textView.setBackgroundColor(getResources().getColor(R.color.white));
		textView.setLayoutParams(lp);

		setContentView(textView);

		String scanStr = getIntent().getStringExtra("scan_result");
		textView.setText(scanStr);
	}

}
