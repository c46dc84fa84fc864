// Stand-in for the FlycoDialog library (not served by Maven Central): only the members this project calls, written from its callers.
package com.flyco.dialog.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/** Rounded backgrounds for dialog parts. Radii arrays follow GradientDrawable: top-left, top-right, bottom-right, bottom-left (x, y each). */
public class CornerUtils {

    public static Drawable cornerDrawable(int bgColor, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(bgColor);
        d.setCornerRadius(radius);
        return d;
    }

    public static Drawable cornerDrawable(int bgColor, float[] radii) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(bgColor);
        d.setCornerRadii(radii);
        return d;
    }

    /** Button background; position 0 = left (bottom-left corner rounded), 1 = right (bottom-right), -1 = middle (both bottom corners). */
    public static StateListDrawable btnSelector(float radius, int normalColor, int pressColor, int position) {
        float[] radii;
        if (position == 0) {
            radii = new float[]{0, 0, 0, 0, 0, 0, radius, radius};
        } else if (position == 1) {
            radii = new float[]{0, 0, 0, 0, radius, radius, 0, 0};
        } else {
            radii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
        }
        return selector(radii, normalColor, pressColor);
    }

    /** List row background: the last row gets rounded bottom corners. */
    public static StateListDrawable listItemSelector(float radius, int normalColor, int pressColor, boolean isLastPosition) {
        float r = isLastPosition ? radius : 0;
        return selector(new float[]{0, 0, 0, 0, r, r, r, r}, normalColor, pressColor);
    }

    /** List row background when the list has no title: a lone row is rounded all round, the first on top, the last at the bottom. */
    public static StateListDrawable listItemSelector(float radius, int normalColor, int pressColor, int itemTotalSize, int itemPosition) {
        float top = itemPosition == 0 ? radius : 0;
        float bottom = itemPosition == itemTotalSize - 1 ? radius : 0;
        return selector(new float[]{top, top, top, top, bottom, bottom, bottom, bottom}, normalColor, pressColor);
    }

    private static StateListDrawable selector(float[] radii, int normalColor, int pressColor) {
        StateListDrawable s = new StateListDrawable();
        s.addState(new int[]{android.R.attr.state_pressed}, cornerDrawable(pressColor, radii));
        s.addState(new int[]{}, cornerDrawable(normalColor, radii));
        return s;
    }
}
