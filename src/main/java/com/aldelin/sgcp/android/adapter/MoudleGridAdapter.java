/*
 * Builds one page of a module grid. The constructor copies a slice of at most twelve modules from
 * the full list and precomputes parallel title and icon arrays for that slice. getView then sizes
 * each cell so three columns and four rows fill the usable screen, and binds the cell to the
 * arrays at its position.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MoudleGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<Moudle> mList;
	/**
	 * Cells per page; the constructor sets it to 12 to match the 3-by-4 cell sizing in getView.
	 */
	private int APP_PAGE_SIZE = 0;

	public MoudleGridAdapter(Context context, List<Moudle> list,
			int pagePosition) {
		APP_PAGE_SIZE = 12;
		mContext = context;
		mList = new ArrayList<Moudle>();
		// Slices the page. For pagePosition 2 and a list of 30, startIndex is 24 and endIndex 36,
		// so items 24 to 29 are copied and count is 6.
		int startIndex = pagePosition * APP_PAGE_SIZE;
		int endIndex = startIndex + APP_PAGE_SIZE;
		for (int i = startIndex; i < list.size() && i < endIndex; i++) {
			mList.add(list.get(i));
		}
		int count = mList.size();
		mImageIds = new Integer[count];
		mImageTitle = new String[count];
		for (int i = 0; i < mList.size(); i++) {
			// Modules whose icon is -1 leave a null title and a null id at their index.
			if (mList.get(i).getIconRes() != -1) {
				mImageTitle[i] = mList.get(i).getName();
				mImageIds[i] = mList.get(i).getIconRes();
			}
		}
	}

	/**
	 * These null initializers run before the constructor body, so the arrays built there are not
	 * overwritten.
	 */
	private Integer[] mImageIds = null;
	private String[] mImageTitle = null;

	class AppItem {
		ImageView mAppIcon;
		TextView mAppName;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem app;
		View v = null;
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_home_moudle_item, null);
			// Each cell is a third of element 0 of getScreenInfo wide. Its height is a quarter of
			// element 1 minus the state bar and two action bar heights; with 1280, 50 and 96 that
			// is (1280 - 50 - 192) / 4 = 259.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(Utils.getScreenInfo()[0]
					/ 3, (Utils.getScreenInfo()[1] - Utils.getStateBarHeight()
					- Utils.getActionBarHeight() * 2) / 4);
			v.setLayoutParams(params);

			app = new AppItem();
			app.mAppIcon = (ImageView) v.findViewById(R.id.moudle_icon);
			app.mAppName = (TextView) v.findViewById(R.id.moudle_name);
			// The icon is a square whose side is element 1 divided by 7.5, for example 1280 / 7.5
			// = 170 after truncation.
			app.mAppIcon.setLayoutParams(new RelativeLayout.LayoutParams(
					(int) (Utils.getScreenInfo()[1] / 7.5), (int) (Utils
							.getScreenInfo()[1] / 7.5)));
			v.setTag(app);
		} else {
			v = convertView;
			app = (AppItem) v.getTag();
		}
		// Modules without an icon fall back to resource id 0 and a null title.
		app.mAppIcon.setImageResource(mImageIds[position] != null ? mImageIds[position] : 0);
		app.mAppName.setText(mImageTitle[position]);
		return v;
	}
}
