package com.aldelin.lib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.aldelin.sgcp.android.adapter.MainActivityPagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over a fixed list of fragments, one page each, in list order: the same adapter
 * as the home screen's {@link MainActivityPagerAdapter}, under the name the issue screens use.
 */
public class BaseFragmentPagerAdapter extends MainActivityPagerAdapter {
    public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
