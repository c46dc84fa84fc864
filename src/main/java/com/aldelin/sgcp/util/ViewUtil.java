package com.aldelin.sgcp.util;

import android.os.SystemClock;
import android.view.View;

import com.aldelin.sgcp.R;

/**
 * View helpers.
 */
public class ViewUtil {
    /** Taps on the same view closer together than this count as one. */
    private static final long FAST_CLICK_INTERVAL_MS = 1000;

    /**
     * Whether this tap on the view follows its previous tap by less than a second (a repeated tap
     * that should be ignored). Each tap is remembered on the view.
     */
    public static boolean isFastClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Object last = view.getTag(R.id.tag_last_click);
        view.setTag(R.id.tag_last_click, now);
        return last instanceof Long && now - (Long) last < FAST_CLICK_INTERVAL_MS;
    }
}
