package com.aldelin.sgcp.util;

import android.os.Handler;
import android.widget.LinearLayout;

/**
 * Process-wide values that can't be saved in a Bundle (CommonVariable's fields are saved and
 * restored by BaseActivity; these are not).
 */
public class UnSerialVariable {
    /** The main-thread handler; the first activity creates it. */
    public static Handler HANDLER;

    /** The org tree's layout, made anew at each login. */
    public static LinearLayout ORGLINEARLAYOUT;
}
