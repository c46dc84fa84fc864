package com.aldelin.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size of the device, read once by UtilLibrary.init.
 */
public class TQWindowsUtils {
    private static DisplayMetrics mDisplayMetrics;

    public static void init(Context context) {
        mDisplayMetrics = context.getResources().getDisplayMetrics();
    }
}
