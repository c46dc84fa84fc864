/*
 * Lists one page of module icons for a grid inside a dialog. The constructor takes the page's
 * share of the modules, twelve per page, and stores their titles and icon ids in parallel arrays.
 * getView sizes each cell from the screen dimensions so that the twelve cells fill three columns
 * and four rows.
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

public class BasicDialogMoudleGridAdapter extends BaseAdapter{
	class AppItem {
		ImageView mAppIcon;
		TextView mAppName;
	}
	private Context mContext;
	private List<Moudle> mList;
	private Integer[] mImageIds = null;
	private String[] mImageTitle = null;
	private int appPageSize = 0;
	public BasicDialogMoudleGridAdapter(Context context,
			List<Moudle> value, int page) {
		// Page n covers indices n*12 up to n*12+11. With 15 modules, page 0 gets 0–11 and page 1
		// gets 12–14, three items.
		appPageSize = 12;
		this.mContext = context;
		mList = new ArrayList<Moudle>();
		for (int i = page * appPageSize; i < value.size()
				&& i < (page + 1) * appPageSize; i++) {
			mList.add(value.get(i));
		}
		int imageSize = mList.size();
		mImageIds = new Integer[imageSize];
		mImageTitle = new String[imageSize];
			// A module whose icon is -1 leaves a null title and a null id at its index; getView
			// then shows no image and no text for that cell.
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getIconRes() != -1) {
					mImageTitle[i] = mList.get(i).getName();
					mImageIds[i] = mList.get(i).getIconRes();
				}
			}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem appItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.basic_dialog_moudle_item, null);
            // The cell width is a third of the screen width. The height is a quarter of the screen
            // height after taking away the status bar and two action bars. For example, a 1920
            // height with a 75 status bar and 168 action bars gives (1920-75-336)/4 = 377.
            AbsListView.LayoutParams lp =new AbsListView.LayoutParams(Utils.getScreenInfo()[0] / 3,
                    (Utils.getScreenInfo()[1] -Utils.getStateBarHeight()-(Utils.getActionBarHeight()*2)) / 4);
            convertView.setLayoutParams(lp);
            appItem = new AppItem();
            appItem.mAppIcon = (ImageView) convertView.findViewById(R.id.dialog_moudle_icon);
            appItem.mAppName = (TextView) convertView.findViewById(R.id.dialog_moudle_name);
            // A square icon whose side is a ninth of the screen height, for example 1920/9 = 213
            // pixels.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(Utils.getScreenInfo()[1] / 9,
                    Utils.getScreenInfo()[1] / 9);
            appItem.mAppIcon.setLayoutParams(rlp);
            convertView.setTag(appItem);
        } else {
            appItem = (AppItem) convertView.getTag();
        }
		// A null id becomes 0, and setImageResource(0) leaves the icon without a drawable.
		appItem.mAppIcon.setImageResource(mImageIds[position] != null ? mImageIds[position] : 0);
		appItem.mAppName.setText(mImageTitle[position]);
		return convertView;
	}
}
