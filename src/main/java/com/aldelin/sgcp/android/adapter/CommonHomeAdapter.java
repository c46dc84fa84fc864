/*
 * Turns a list of strings into rows, each one a single black TextView of size 14 inside a
 * RelativeLayout with a 5-pixel margin.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class CommonHomeAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mListInfo;

	public CommonHomeAdapter(Context mContext, List<String> mListInfo) {
		this.mListInfo = mListInfo;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mListInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		// A new layout is built on every call; itemView is never reused.
		RelativeLayout rl = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		relLayoutParams.setMargins(5, 5, 5, 5);

		TextView textView = new TextView(mContext);
		String itemContent = mListInfo.get(position);
		// Text longer than 11 characters keeps its first 11 plus four dots. For example, a
		// 15-character string shows as 11 characters followed by "....".
		if (itemContent.length() > 11) {
			textView.setText(itemContent.substring(0, 11) + "....");
		} else {
			textView.setText(mListInfo.get(position));
		}
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(14);
		rl.addView(textView, relLayoutParams);
		return rl;
	}
}
