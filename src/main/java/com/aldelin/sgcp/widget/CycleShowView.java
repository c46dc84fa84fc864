/*
 * setData resets the index and the picture slots, then starts one background thread per address.
 * Each thread posts its decoded bitmap to the main-thread handler, which stores it and redraws.
 * show puts up the current picture, or the placeholder while that slot is empty. startPlay and
 * stopPlay post and remove mNext, which steps the index and reposts itself every SHOW_TIME.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.http.URLManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Slideshow of the home page: shows the pictures at the given addresses one after another.
 * Pictures are fetched in the background; until one has arrived the placeholder shows.
 */
public class CycleShowView extends FrameLayout {

	/** Time each picture shows. */
	private static final long SHOW_TIME = 4000;

	private final ImageView mImage;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String[] mUrls = new String[0];
	private Bitmap[] mPictures = new Bitmap[0];
	private int mCurrent;
	private boolean mPlaying;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mUrls.length > 0) {
				// The index wraps: with 3 addresses, index 2 steps to 0.
				mCurrent = (mCurrent + 1) % mUrls.length;
				show();
			}
			// It reposts even when there are no addresses, so the loop keeps running until
			// stopPlay removes it.
			mHandler.postDelayed(this, SHOW_TIME);
		}
	};

	public CycleShowView(Context context) {
		this(context, null);
	}

	public CycleShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImage.setImageResource(R.drawable.cycle_show_default);
		addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The addresses of the pictures (server paths or full URLs), in showing order. */
	public void setData(String[] urls) {
		mUrls = urls;
		mPictures = new Bitmap[urls.length];
		mCurrent = 0;
		show();
		for (int i = 0; i < urls.length; i++) {
			load(i, urls[i]);
		}
	}

	private void load(final int index, final String url) {
		// This is the array this load belongs to. A later setData replaces mUrls, and the identity
		// check below then drops results from the earlier round instead of storing them in the new
		// array.
		final String[] loading = mUrls;
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream in = FileDownload.getInputStreamFromUrl(URLManager.getRealUrl(url));
				// A failed download leaves its slot null, so the placeholder stays for that
				// picture.
				if (in == null) {
					return;
				}
				final Bitmap picture = BitmapFactory.decodeStream(in);
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to read
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loading == mUrls) {
							mPictures[index] = picture;
							show();
						}
					}
				});
			}
		}).start();
	}

	private void show() {
		// mCurrent is 0 even when setData got an empty array, so the length is checked before
		// indexing.
		if (mCurrent < mPictures.length && mPictures[mCurrent] != null) {
			mImage.setImageBitmap(mPictures[mCurrent]);
		} else {
			mImage.setImageResource(R.drawable.cycle_show_default);
		}
	}

	public void startPlay() {
		// Without this guard a second call would start a second chain of mNext, and the pictures
		// would change twice as fast.
		if (!mPlaying) {
			mPlaying = true;
			mHandler.postDelayed(mNext, SHOW_TIME);
		}
	}

	public void stopPlay() {
		mPlaying = false;
		mHandler.removeCallbacks(mNext);
	}
}
