/*
 * Builds a swipeable tab area inside a caller-supplied LinearLayout. The constructor only stores
 * the context, fragment manager and parent. setFragmentList does the real work: CustomViewManager
 * creates the tab strip and ViewPager, a PagerAdapter links the fragments to both, and the
 * combined view is attached to the parent. setFragmentList must run before addRemind, because it
 * assigns llTab.
 */
package com.aldelin.sgcp.widget.tab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Utils;

import java.util.ArrayList;

public class TabSwipPager {

	private Context context;
	private LinearLayout parentView;
	private FragmentManager fm;
	private ViewPager viewPager;
	private CustomViewManager customView;
	private LinearLayout llTab;
	private PagerAdapter pagerAdapter;

	public TabSwipPager(Context context, FragmentManager fm,
			LinearLayout parentView) {
		this.context = context;
		this.fm = fm;
		this.parentView = parentView;
	}

	// tags 的数量需与 fragmentsList 一致，否则返回 false
	public boolean setFragmentList(ArrayList<Fragment> fragmentsList,
			String[] tags) {
		// On a mismatch it returns before any view is created, so parentView is left unchanged.
		if (tags.length != fragmentsList.size())
			return false;
		customView = new CustomViewManager(context, tags);
		llTab = customView.getTabView();
		viewPager = customView.getViewPager();
		pagerAdapter = new PagerAdapter(fm, fragmentsList, viewPager, llTab,
				context);
		viewPager.setAdapter(pagerAdapter);
		// Each successful call adds another view to parentView, and the fields then point at the
		// newest one.
		parentView.addView(customView.getCustomTabView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		addRemind();
		return true;
	}
	//在第二个标签的RelativeLayout中添加一个默认隐藏的提醒标记
	public void addRemind() {
		// This needs at least two tabs. The second must be a RelativeLayout whose first child has
		// an id for the RIGHT_OF rule.
		RelativeLayout view = (RelativeLayout) llTab.getChildAt(1);
		// The side is 3% of Utils.getScreenInfo()[0], rounded by adding 0.5 and truncating. For
		// example, 1080 gives 32.4 + 0.5 = 32.9, which becomes 32.
		RelativeLayout.LayoutParams remindlp=new RelativeLayout.LayoutParams(
				(int)((Utils.getScreenInfo()[0] * 0.03F)+0.5F), (int)((Utils.getScreenInfo()[0] * 0.03F)+0.5F));
		remindlp.addRule(RelativeLayout.RIGHT_OF, view.getChildAt(0).getId());
		remindlp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		// The left margin is 2%, rounded the same way. For example, 1080 gives 21.6 + 0.5 = 22.1,
		// which becomes 22.
		remindlp.setMargins((int)((Utils.getScreenInfo()[0] * 0.02F)+0.5F),
				0, 0, 0);
		TextView remind = new TextView(context);
		remind.setBackgroundResource(R.drawable.work_bench_moulde_shapecount);
		remind.setTag(1);
		// The badge starts hidden; other code must make it visible.
		remind.setVisibility(View.GONE);
		view.addView(remind,remindlp);
	}
}
