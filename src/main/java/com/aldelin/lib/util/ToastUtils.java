package com.aldelin.lib.util;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

public class ToastUtils {

    /**
     * @param context
     * @param stringId  想要显示的id
     * @param islongmsg 显示时长，真为长，假为短
     */
    public static void showToast(Context context, int stringId, boolean islongmsg) {
        if (context != null) {
            if (islongmsg) {
                showLong(context, stringId);
            } else {
                showShort(context, stringId);
            }
        }
    }

    public static void showToast(Context context, int stringId) {
        if (context != null) {
            showShort(context, stringId);
        }
    }

    /**
     * Unlike the resource-id overloads, this passes a null context on without checking.
     */
    public static void showToast(Context context, CharSequence msg, boolean islongmsg) {
        if (islongmsg) {
            showLong(context, msg);
        } else {
            showShort(context, msg);
        }
    }

    public static void showToast(Context context, CharSequence msg) {
        showShort(context, msg);
    }

    private static void showShort(Context context, @NonNull int message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    private static void showShort(Context context, @NonNull CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    private static void showLong(Context context, @NonNull int message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void showLong(Context context, @NonNull CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(Context context, int message, int duration) {
        if (ThreadTaskUtils.isRunInMainThread()) {
            Toast.makeText(context, ResourceUtils.getString(context, message), duration).show();
        } else {
            // On a thread without the main looper, this prepares a Looper so a Toast can be made
            // there. Looper.loop then blocks the calling thread until that looper is quit.
            // Looper.prepare throws if the thread already has a looper.
            Looper.prepare();
            Toast.makeText(context, ResourceUtils.getString(context, message), duration).show();
            Looper.loop();
        }
    }

    private static void show(Context context, CharSequence message, int duration) {
        if (ThreadTaskUtils.isRunInMainThread()) {
            Toast.makeText(context, message, duration).show();
        } else {
            Looper.prepare();
            Toast.makeText(context, message, duration).show();
            Looper.loop();
        }
    }

}
