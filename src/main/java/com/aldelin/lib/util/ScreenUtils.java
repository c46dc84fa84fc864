package com.aldelin.lib.util;

import android.content.Context;

/**
 * Screen size and unit conversion.
 */
public class ScreenUtils {

    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
