// Stand-in for the MagicIndicator library (not served by Maven Central): only the members this project calls, written from its callers.
package net.lucode.hackware.magicindicator;

import java.util.ArrayList;
import java.util.List;

/** Selects pages on attached MagicIndicators when there is no ViewPager (e.g. tabs switching views). */
public class FragmentContainerHelper {
    private final List<MagicIndicator> mIndicators = new ArrayList<>();

    public FragmentContainerHelper() {
    }

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        mIndicators.add(magicIndicator);
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    /** smooth: the indicator line slides to the new tab instead of jumping. */
    public void handlePageSelected(int selectedIndex, boolean smooth) {
        for (MagicIndicator indicator : mIndicators) {
            indicator.onPageSelected(selectedIndex, smooth);
        }
    }
}
