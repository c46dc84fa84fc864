package com.aldelin.lib.util;

import android.util.Log;

/**
 * Log helper of the library; messages longer than logcat's line limit are split.
 */
public class TQLog {

    private static final int MAX_LEN = 3000;

    public static void e(String tag, String msg) {
        String text = String.valueOf(msg);
        for (int i = 0; i < text.length(); i += MAX_LEN) {
            Log.e(tag, text.substring(i, Math.min(text.length(), i + MAX_LEN)));
        }
        if (text.isEmpty()) {
            Log.e(tag, text);
        }
    }
}
