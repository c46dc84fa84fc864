package com.aldelin.lib.util;

import android.content.Context;

/**
 * Keeps the application context that the library's screens are started from, set once by
 * UtilLibrary.init.
 */
public class ActivityUtils {
    private static Context mHost;

    public static void initHost(Context context) {
        mHost = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
