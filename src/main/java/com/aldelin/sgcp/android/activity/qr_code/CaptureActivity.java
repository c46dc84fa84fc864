/*
 * Scans QR codes. onResume opens the camera and starts the preview once the surface exists,
 * whichever of the two comes first. A one-shot preview callback hands a single frame to a
 * one-thread executor for decoding, and the outcome comes back on the main thread. A miss re-arms
 * the callback for the next frame, and a hit goes to handleDecode. onPause stops and releases the
 * camera, and onDestroy stops the executor.
 */
package com.aldelin.sgcp.android.activity.qr_code;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.qr_code.result.ResultHandlerFactory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * QR scanner: shows the camera preview and decodes preview frames one at a time until a code is
 * found, then hands the result to its handler (ResultHandlerFactory) and closes.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * Null whenever the screen is paused or no camera could be opened; main-thread code checks
	 * this before each use.
	 */
	Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set and cleared by the surface callbacks, so onResume knows whether the preview can start at
	 * once.
	 */
	private boolean hasSurface;
	/**
	 * Decode outcomes are posted here so that the camera and the activity are touched only on the
	 * main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread decodes one frame at a time, and the one-shot callback keeps at most one
	 * frame waiting.
	 */
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// Only QR codes are tried, and their text is read as UTF-8.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() can throw when the camera is busy or unavailable, and it returns null
			// when the device has no back-facing camera; both end the screen below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Debug.Log(e);
		}
		if (camera == null) {
			Utils.showTip(R.string.capture_no_camera, false);
			finish();
			return;
		}
		if (hasSurface) {
			startPreview();
		}
	}

	/** The preview goes to the surface once it exists: on resume, or when the surface is created. */
	private void startPreview() {
		try {
			// If the display cannot be set, the error is only logged and the preview is still
			// started.
			camera.setPreviewDisplay(holder);
		} catch (java.io.IOException e) {
			Debug.Log(e);
		}
		camera.startPreview();
		// The one-shot callback delivers a single frame and is then cleared, so scanning continues
		// only when onPreviewFrame re-arms it after a miss.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release, so no frame is delivered to a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// shutdownNow drops any queued decode and interrupts the running one.
		decoder.shutdownNow();
		super.onDestroy();
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera frameCamera) {
		// The frame size is read from the camera that produced the frame, because the decoder
		// needs it to read the raw bytes.
		final Camera.Size size = frameCamera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				try {
					// The whole frame is used with no crop and no mirroring; only its luminance
					// data is read.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
							0, 0, width, height, false);
					result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
				} catch (ReaderException e) {
					// no code in this frame
				} catch (IllegalArgumentException e) {
					Debug.Log(e);
				}
				final Result found = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If the screen was paused meanwhile, camera is null and nothing is
						// re-armed; onResume starts scanning again.
						if (found != null) {
							handleDecode(found);
						} else if (camera != null) {
							camera.setOneShotPreviewCallback(CaptureActivity.this);
						}
					}
				});
			}
		});
	}

	private void handleDecode(Result rawResult) {
		ResultHandlerFactory.makeResultHandler(this, rawResult).handle();
		// The screen closes after a single result, so one scan gives one handled code.
		finish();
	}
}
