/*
 * Shows a grid of image paths passed in the "data" extra, lets the user pick some, and returns the
 * picked paths to the caller. Paths in "SelectedFile" are marked as picked before the grid is
 * attached. The adapter keeps the chosen positions and reports their count through selected, which
 * updates the confirm button label. The confirm click maps positions back to paths, sets RESULT_OK
 * and finishes.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.ImageChildAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看相册选取到的图片
 * 
 */
public class ShowImageActivity extends Activity implements ImageChildAdapter.OnButtonNotifyListener {

	private GridView mGridView;

	private Button mConfirmBtn;

	private ImageChildAdapter adapter;

	private List<String> list;
	
	private ArrayList<String> mSelectedFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_album_layout);
		mSelectedFiles = getIntent().getStringArrayListExtra("SelectedFile");
		
		mGridView = (GridView) findViewById(R.id.image_scan_gridview);
		mConfirmBtn = (Button) findViewById(R.id.image_scan_confirm_btn);
		mConfirmBtn.setVisibility(View.VISIBLE);
		list = getIntent().getStringArrayListExtra("data");
		adapter = new ImageChildAdapter(this, list, mGridView);
		if (mSelectedFiles != null) {
			// Skipped when the caller sent no earlier picks, since that extra is optional.
			adapter.checkForSelectedFiles(mSelectedFiles);
		}
		mGridView.setAdapter(adapter);
		mConfirmBtn.setOnClickListener(onClick);
		adapter.setOnButtonNotifyListener(this);

	}

	/**
	 * 返回时关闭
	 */
	public void close(View view) {
		finish();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            ArrayList<String> pathList = new ArrayList<String>();
			for (Integer position : adapter.getSelectItems()) {
				// Selected items are positions into list, so each is turned back into its path;
				// with nothing selected the result is an empty list, still sent with RESULT_OK.
				pathList.add(list.get(position));
			}
			Intent data = new Intent();
			data.putExtra("return_image_path", pathList);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	@Override
	public void selected(int number) {
        // With a count of 3 the label reads the complete string followed by "(3)"; a count of 0
        // shows the bare string.
        if (number == 0) {
            mConfirmBtn.setText(getString(R.string.complete));
        } else {
            String comfirmContent = getString(R.string.complete) + "(";
            mConfirmBtn.setText(comfirmContent + number + ")");
        }
	}

}
