/*
 * Shows a new toast for each call, from a string resource id or from text, with a short or long
 * duration. The public overloads only pick the duration and pass the call on to two private show
 * methods. Those build the toast on the spot when called on the main thread and post it there
 * otherwise.
 */
package com.aldelin.lib.util;

import android.content.Context;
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

    /**
     * The two-argument overloads use the short duration.
     */
    public static void showToast(Context context, int stringId) {
        if (context != null) {
            showShort(context, stringId);
        }
    }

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

    /**
     * ResourceUtils turns the resource id into text with the same context, on the main thread in
     * both branches.
     */
    private static void show(final Context context, final int message, final int duration) {
        if (ThreadTaskUtils.isRunInMainThread()) {
            Toast.makeText(context, ResourceUtils.getString(context, message), duration).show();
        } else {
            // Off the main thread the toast is posted to the main thread, so the calling thread
            // goes on at once.
            ThreadTaskUtils.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, ResourceUtils.getString(context, message), duration).show();
                }
            });
        }
    }

    /**
     * Same branching as the resource-id version, but the text is used as given.
     */
    private static void show(final Context context, final CharSequence message, final int duration) {
        if (ThreadTaskUtils.isRunInMainThread()) {
            Toast.makeText(context, message, duration).show();
        } else {
            ThreadTaskUtils.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }

}
