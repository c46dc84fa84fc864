// Stand-in for the MagicIndicator library (not served by Maven Central): only the members this project calls, written from its callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title (a View). While the pages scroll, the title being left gets onLeave and the one being
 * entered gets onEnter with the fraction done (0..1); a finished selection gives onEnter(.., 1, ..)
 * and onSelected to the new tab and onLeave(.., 1, ..) and onDeselected to the others.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
