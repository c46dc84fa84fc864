/*
 * Scans device images on a background task, groups them by folder and shows the groups in a grid,
 * one cell per folder. When the task ends, the adapter is built and a SCAN_OK message makes the
 * handler attach it to the grid. Tapping a cell opens ShowImageActivity with that folder's image
 * paths and the caller's "SelectedFile" list. A RESULT_OK reply is passed straight back to this
 * activity's caller.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.ImageGroupAdapter;
import com.aldelin.sgcp.bean.ImageBean;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.imagescan.ImageScanner;

import java.util.ArrayList;
import java.util.List;

public class ImageScanActivity extends Activity {
	private GridView mGridView;
	/**
	 * Message code posted only after a non-null scan result; the handler ignores every other code.
	 */
	private static final int SCAN_OK = 17;
	private ImageGroupAdapter mAdapter;
	private ImageScanner mImageScanner;

	/**
	 * Attaches mAdapter to the grid; onPostExecute builds the adapter before posting SCAN_OK, so
	 * it is never null here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == SCAN_OK) {
				mGridView.setAdapter(mAdapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_album_layout);
		mGridView = (GridView) findViewById(R.id.image_scan_gridview);
		LoadingImageInSDCard loadingImage = new LoadingImageInSDCard();
		loadingImage.execute();

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the tapped position to a folder name in the scanner's list, then to that
				// folder's paths in mGroupMap. The grid has no cells until the scan finishes, so
				// mImageScanner is set by then.
				List<String> childList = mImageScanner.mGroupMap.get(mImageScanner.list.get(position).getFolderName());
				Intent intent = new Intent(ImageScanActivity.this,ShowImageActivity.class);
				intent.putExtra("data", (ArrayList<String>)childList);
				intent.putStringArrayListExtra("SelectedFile",getIntent().getStringArrayListExtra("SelectedFile"));
				// 1092 is the request code onActivityResult checks for.
				startActivityForResult(intent,1092);
			}

		});
	}

	public void close(View v) {
		this.finish();
	}

	private class LoadingImageInSDCard extends
			AsyncTask<Void, Integer, List<ImageBean>> {

		@Override
		protected List<ImageBean> doInBackground(Void... params) {
			if (mImageScanner == null) {//只用构造一次
				mImageScanner = new ImageScanner(ImageScanActivity.this);
			}
			// getImages collects the images and subGroupOfImage groups them; a null result leads
			// to the tip instead of a grid.
			return  mImageScanner.subGroupOfImage(mImageScanner.getImages());
		}

		@Override
		protected void onPostExecute(List<ImageBean> result) {
			if (result != null) {
				mAdapter = new ImageGroupAdapter(ImageScanActivity.this,
						result, mGridView);
				mHandler.sendEmptyMessage(SCAN_OK);
			}else {
				Utils.showTip(R.string.no_more_picture,false);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1092){
			if (resultCode == RESULT_OK) {
				// Forwards the reply intent unchanged and closes; any other result leaves the grid
				// open for another pick.
				setResult(RESULT_OK,data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
