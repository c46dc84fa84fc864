/*
 * Keeps the context handed to init and passes it on to the path, window and activity helpers;
 * getContext returns null before init runs.
 */
package com.aldelin.lib.util;

import android.content.Context;

public class UtilLibrary {
    private static Context mContext;

    public static void init(Context context, boolean isSDCardFirst) {
        mContext = context;
        TQPathUtils.init(context, isSDCardFirst);
        TQWindowsUtils.init(context);
        ActivityUtils.initHost(context);
    }

    public static Context getContext() {
        return mContext;
    }
}
