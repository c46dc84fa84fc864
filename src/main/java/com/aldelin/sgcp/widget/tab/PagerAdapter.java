/*
 * Links the tab strip and the pager both ways: each strip child opens the page with its index, and
 * every page change recolours the titles. Tab order must match fragment order, and each child must
 * be a ViewGroup whose first child is a TextView, as CustomViewManager builds them.
 */
package com.aldelin.sgcp.widget.tab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.MainActivityPagerAdapter;

import java.util.List;

/**
 * Pages of a TabSwipPager. It keeps the tab strip and the pager together: tapping a tab shows its
 * page, and the title of the page shown is marked.
 */
public class PagerAdapter extends MainActivityPagerAdapter {

	private final LinearLayout mTabView;
	private final Context mContext;

	public PagerAdapter(FragmentManager fm, List<Fragment> fragments, final ViewPager viewPager,
			LinearLayout tabView, Context context) {
		super(fm, fragments);
		mTabView = tabView;
		mContext = context;
		for (int i = 0; i < tabView.getChildCount(); i++) {
			// A final copy of the index for the click listener.
			final int page = i;
			tabView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
		}
		// Fires for both swipes and tab clicks, so titles stay marked either way.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
			}
		});
		// The page listener only hears later changes, so the first title is marked here.
		markTab(0);
	}

	private void markTab(int position) {
		for (int i = 0; i < mTabView.getChildCount(); i++) {
			// A child not laid out this way fails here with a ClassCastException.
			TextView title = (TextView) ((ViewGroup) mTabView.getChildAt(i)).getChildAt(0);
			title.setTextColor(mContext.getResources().getColor(
					i == position ? R.color.work_bench_tab_title_selected : R.color.BGray_content));
		}
	}
}
