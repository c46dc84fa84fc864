// Stand-in for the MagicIndicator library (not served by Maven Central): only the members this project calls, written from its callers.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

/** Keeps a MagicIndicator in step with a ViewPager. */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        magicIndicator.onPageSelected(viewPager.getCurrentItem(), false);
    }
}
