/*
 * Shows pending issues in two swipeable tabs: to-do issues and charge-back audits. Each tab is an
 * IssueFragment that differs only by its issueType argument. A MagicIndicator tab strip is bound
 * to the ViewPager so that swipes and title taps stay in step. onPageSelected records the selected
 * page, and the title-bar search opens the search dialog of that page's fragment.
 */
package com.aldelin.sgcp.android.activity.issue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;

import com.aldelin.lib.adapter.BaseFragmentPagerAdapter;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.base.TitleBar;
import com.aldelin.sgcp.android.fragment.IssueFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class PendingIssuesActivity extends GridActivity implements TitleBar.OnSearchCallable, ViewPager.OnPageChangeListener, TitleBar.OnBackCallable {

    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;

    /**
     * Index of the selected page. It starts at 0, the pager's first page, and is changed only by
     * onPageSelected.
     */
    private int mCurrIndex = 0;
    private ArrayList<Fragment> mFragmentList;

    public static void start(Context context) {
        Intent intent = new Intent(context, PendingIssuesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_pending_issues);
        new TitleBar.Builder(this)
                .enableOnBack()
                .addOnBackCallable(this)
                .enableSearch()
                .setTitle("待办事件")
                .addOnSearchCallable(this)
                .build();
        initView();
    }

    private void initView() {
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mViewPager = (ViewPager) findViewById(R.id.vp_issue);
        initViewPager();
        initMagicIndicator();
    }

    private void initViewPager() {
        mFragmentList = new ArrayList<>();
        // The page order here must match the title order in initMagicIndicator, because a title's
        // index is used as the pager position when it is tapped.
        mFragmentList.add(initFragment("todo"));
        mFragmentList.add(initFragment("issue_charge_back_audit"));

        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Fragment.instantiate creates the fragment from its class name and attaches the arguments.
     * isShowActionBar is passed as false for both pages.
     */
    private Fragment initFragment(String type) {
        Bundle args = new Bundle();
        args.putString("issueType", type);
        args.putBoolean("isShowActionBar", false);
        return Fragment.instantiate(this, IssueFragment.class.getName(), args);
    }

    private void initMagicIndicator() {
        // Two titles, one for each page in mFragmentList. getCount returns this list's size.
        final List<String> dataList = new ArrayList<>();
        dataList.add("待办事件");
        dataList.add("退单审核件");

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(dataList.get(index));
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_666666));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.action_bar_dark_blue));
                simplePagerTitleView.setGravity(Gravity.CENTER);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager to the same index. The indicator then
                        // follows through the binding below.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(getResources().getColor(R.color.action_bar_dark_blue));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // The binding forwards pager scroll and selection events to the tab strip, so swiping also
        // moves the underline and the title colors.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mCurrIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSearch() {
        // The bounds 0 to 1 match the two pages. The cast to IssueFragment holds because
        // initViewPager fills both pages with that class.
        if (mCurrIndex <= 1 && mCurrIndex >= 0) {
            // instantiateItem is used here to get the fragment object behind the current position,
            // so the dialog opens for the tab the user is looking at.
            IssueFragment issueFragment = (IssueFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mCurrIndex);
            issueFragment.showSearchDialog();
        }
    }

    @Override
    public void onBack() {
        finish();
    }
}
