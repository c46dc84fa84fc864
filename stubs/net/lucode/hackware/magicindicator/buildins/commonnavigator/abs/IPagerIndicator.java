// Stand-in for the MagicIndicator library (not served by Maven Central): only the members this project calls, written from its callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/** The mark under the selected tab (a View laid over the title row, same coordinates). */
public interface IPagerIndicator {
    /** The title views, in order; their bounds give the tab positions. */
    void setTitleViews(List<View> titleViews);

    /** position + positionOffset is the (fractional) tab the indicator stands at. */
    void onPageScrolled(int position, float positionOffset);

    /** Moves to the tab, sliding if smooth. */
    void onPageSelected(int position, boolean smooth);
}
