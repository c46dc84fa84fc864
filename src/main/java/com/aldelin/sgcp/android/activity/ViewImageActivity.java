/*
 * Shows one image full size in one of two modes, read from the intent on each resume. With only a
 * local path it decodes that file. With a cache path and a URL it first shows the cached copy
 * cropped, then downloads the URL in an AsyncTask to the local path, drives the progress bar while
 * writing, and on success decodes the new file. Decoding goes through NativeImageLoader, sized by
 * mPoint, which starts from the screen size and is replaced by the view's measured size. A tap on
 * the image closes the activity.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.imagescan.NativeImageLoader;
import com.aldelin.sgcp.widget.attachments.MyImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 大图
 */
public class ViewImageActivity extends Activity {
	private MyImageView mImageView;
	private ProgressBar mProgressBar;
	private String path = "";
	private DownloadingImage mDownloadingImage;
	private String mActualUrl = "";
	/**
	 * Decode target used until the view is measured: a screen info of {1080, 1920} gives (1080,
	 * (1920 - 50) / 2) = (1080, 935).
	 */
	private Point mPoint = new Point(Utils.getScreenInfo()[0], (Utils.getScreenInfo()[1] - 50) / 2);
	private String cachePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);
		mImageView = (MyImageView) this.findViewById(R.id.imageview);
		mProgressBar = (ProgressBar) this.findViewById(R.id.image_progressBar);
		mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
			@Override
			public void onMeasureSize(int width, int height) {
				mPoint.set(width, height);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		path = getIntent().getStringExtra("view_image_data");
		mActualUrl = getIntent().getStringExtra("view_image_url");
		cachePath = getIntent().getStringExtra("cachePath");
		if (path != null && mActualUrl == null) {
			mImageView.setScaleType(ImageView.ScaleType.CENTER);
			loadImage(path);
		}
		if (cachePath != null && mActualUrl != null) {
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			loadImage(cachePath);
			mDownloadingImage = new DownloadingImage(mProgressBar);
			mDownloadingImage.execute(mActualUrl);
		}
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 加载图片
	 */
	private void loadImage(String path) {
		Bitmap catchBitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint, new NativeImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				if (bitmap != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		// A bitmap the loader already holds comes back at once and is shown here; otherwise the
		// callback above shows it when decoding finishes, and a null result leaves the current
		// image in place.
		if (catchBitmap != null) {
			mImageView.setImageBitmap(catchBitmap);
		}
	}

	/**
	 * 下载图片
	 * 
	 */
	private class DownloadingImage extends AsyncTask<String, Integer, File> {
		ProgressBar progressBar;

		public DownloadingImage(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		double len;

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
		}

		@Override
		protected File doInBackground(String... params) {
			InputStream input = null;
			FileOutputStream output = null;
			File file = null;
			input = FileDownload.getInputStreamFromUrl(params[0], null);
			// 网络流获取失败，网络请求失败
			if (input == null) {
				Utils.showTip("图片加载失败", false);
			} else {
				// The download overwrites the file at the local path, the same file onPostExecute
				// then reloads.
				file = new File(path);
				byte[] buffer = new byte[1024];
				int read;
				int progress = 0;
				try {
					// Length is in kilobytes as a double, matching the 1024-byte buffer, so each
					// read counts as about one kilobyte of progress.
					len = FileDownload.getContentLength() / 1024.0;
					output = new FileOutputStream(file);
					while ((read = input.read(buffer)) != -1) {
						output.write(buffer, 0, read);
						publishProgress(progress);
						progress++;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A null result tells onPostExecute to skip reloading the image.
					file = null;
				} finally {
					try {
						if (input != null)
							input.close();
						if (output != null)
							output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return file;
		}

		protected void onProgressUpdate(Integer... progress) {
			// For a 204800-byte body len is 200, so after 50 reads the bar is at 50 / 200 * 100 =
			// 25.
			progressBar.setProgress((int) (progress[0] / len * 100));
		};

		@Override
		protected void onPostExecute(File result) {
			progressBar.setVisibility(View.INVISIBLE);
			if (result == null) {
				return;
			}
			mImageView.setScaleType(ImageView.ScaleType.CENTER);
			loadImage(path);
		}
	}

}
