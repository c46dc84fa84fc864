/*
 * Turns the launching intent's data into a QR code bitmap sized to the screen, shows it, and lets
 * the user save it as a JPEG from the menu. The bitmap is built in onResume and recycled in
 * onPause, so mBitmap holds a usable image only between those two callbacks, and the save item
 * does nothing outside that window. Building the image is left to QRCodeEncoder, which receives
 * the intent, the target pixel size and a vCard flag read from the same intent.
 */
package com.aldelin.sgcp.android.activity.qr_code;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.qr_code.encode.QRCodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class EncodeActivity extends Activity {

	/**
	 * Intent extra naming a boolean that is passed to the encoder; absent means false.
	 */
	private static final String USE_VCARD_KEY = "USE_VCARD";

	private static final String TAG = EncodeActivity.class.getSimpleName();

	private QRCodeEncoder qrCodeEncoder;

	/**
	 * Bitmap currently on screen; it is set only after a successful encode and is recycled and
	 * cleared on pause, so the save action has to check it for null.
	 */
	private Bitmap mBitmap;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			setContentView(R.layout.activity_qrcode_generate_layout);
		}
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE,
				ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_encode_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.encode_save:
			if (mBitmap != null) {
				// The file name is fixed, so every save writes to the same path under the root
				// storage directory.
				String savePath = new StringBuilder()
						.append(CommonConstant.ROOT_STORAGE_PATH)
						.append("erweima.jpg").toString();
				FileOutputStream fos = null;
				try {
					File file = FileUtils.creatNewFileInSdcard(savePath);
					fos = new FileOutputStream(file);
					// Quality 100 is the highest JPEG quality the compressor accepts.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					Utils.showTip("图片已保存至" + savePath, false);
				} catch (IOException e) {
					Utils.showTip("保存失败", false);
					Debug.Log(e);
				} finally {
					// fos is still null when file creation threw, so only a stream that was
					// actually opened gets closed, whether or not the write succeeded.
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							Debug.Log(e);
						}
					}
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Calculate a reasonable size for the image
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		int width;
		Point displaySize = new Point();
		display.getSize(displaySize);
		width = displaySize.x;

		int height;
		height = displaySize.y;

		// The QR code is sized from the shorter screen edge so it fits in either orientation; with
		// integer math a 1080x1920 screen gives 1080 * 7 / 8 = 945 pixels.
		int smallerDimension = width < height ? width : height;
		smallerDimension = smallerDimension * 7 / 8;

		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		try {
			boolean useVCard = intent.getBooleanExtra(USE_VCARD_KEY, false);

			qrCodeEncoder = new QRCodeEncoder(this, intent, smallerDimension,
					useVCard);
			// A null bitmap and a WriterException end the same way: a warning is logged, the
			// encoder is dropped, and the image view and mBitmap are left untouched.
			Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
			if (bitmap == null) {
				Log.w(TAG, "Could not encode barcode");
				qrCodeEncoder = null;
			} else {
				ImageView view = (ImageView) findViewById(R.id.qrcode_view);
				view.setImageBitmap(bitmap);
				mBitmap = bitmap;
			}
		} catch (WriterException e) {
			Log.w(TAG, "Could not encode barcode", e);
			qrCodeEncoder = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Recycling frees the pixel memory while the activity is hidden; onResume encodes again,
		// so the image is rebuilt when the user returns.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

}
