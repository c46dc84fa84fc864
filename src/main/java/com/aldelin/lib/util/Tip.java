/*
 * Shows toasts from any thread by posting to a main-looper handler. It uses the context
 * UtilLibrary stored unless one is passed in, and shows nothing when that context is null.
 */
package com.aldelin.lib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Tip {
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    private static Toast mToast;

    public static void show(final int msgResId) {
        show(UtilLibrary.getContext().getString(msgResId));
    }

    public static void show(int msgResId, boolean isLong) {
        show(UtilLibrary.getContext().getString(msgResId), isLong);
    }

    public static void show(final String msg) {
        show(msg, false);
    }

    public static void show(final String msg, final boolean isLong) {
        show(UtilLibrary.getContext(), msg, isLong);
    }

    public static void show(final Context context, final String msg,
                            final boolean isLong) {
        if (context != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // One Toast is kept and reused, so a new message replaces the text already
                    // shown. Its duration and context come from the first call, and isLong on
                    // later calls has no effect.
                    if (mToast == null) {
                        mToast = Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(msg);
                    }
                    mToast.show();
                }
            });
        }
    }
}
