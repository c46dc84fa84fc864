package com.aldelin.sgcp.widget.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;

/**
 * Builds the views of a TabSwipPager: a strip with one tab per title above a ViewPager. Each tab
 * is a RelativeLayout whose first child is the title, so marks can be placed beside it.
 */
public class CustomViewManager {

	private final LinearLayout mCustomTabView;
	private final LinearLayout mTabView;
	private final ViewPager mViewPager;

	public CustomViewManager(Context context, String[] tags) {
		mCustomTabView = new LinearLayout(context);
		mCustomTabView.setOrientation(LinearLayout.VERTICAL);

		mTabView = new LinearLayout(context);
		mTabView.setOrientation(LinearLayout.HORIZONTAL);
		mTabView.setBackgroundResource(R.color.home_tab_bar_bg);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
				context.getResources().getDisplayMetrics());
		for (String tag : tags) {
			RelativeLayout tab = new RelativeLayout(context);
			TextView title = new TextView(context);
			title.setId(View.generateViewId());
			title.setText(tag);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setTextColor(context.getResources().getColor(R.color.BGray_content));
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			tab.addView(title, titleParams);
			mTabView.addView(tab, new LinearLayout.LayoutParams(0, height, 1));
		}
		mCustomTabView.addView(mTabView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));

		View divider = new View(context);
		divider.setBackgroundResource(R.color.home_divider);
		mCustomTabView.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		mViewPager = new ViewPager(context);
		// The fragments of the pages are added to the pager by its id, so a view made anew keeps it.
		mViewPager.setId(R.id.tab_swip_pager);
		mCustomTabView.addView(mViewPager, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** The whole view: tab strip above the pager. */
	public View getCustomTabView() {
		return mCustomTabView;
	}

	public LinearLayout getTabView() {
		return mTabView;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}
}
