package com.aldelin.sgcp.android.service.messagePolling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

/**
 * Alarm helpers for polling services. All three build the PendingIntent with request code 0 and
 * FLAG_UPDATE_CURRENT. For the same intent they therefore match one pending intent: a new alarm
 * replaces the old one, and stop can cancel what start set.
 */
public class PollingUtils {
    public static void startPollingService(Context context, int seconds,
                                           Class<? extends Service> service) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, service);
        PendingIntent pendingIntent;
        // From O, an alarm must start the service as a foreground service. That service then has
        // to call startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
                // Fires now, even in Doze. Exact alarms are one-shot, so the started service must
                // re-arm itself through setAlarmTime. seconds is unused on this path and the next.
                manager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
                manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(), pendingIntent);
            } else {
                // Only before KitKat does the alarm repeat on its own, every seconds * 1000 ms.
                manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                        seconds * 1000, pendingIntent);
            }
        }
    }

    public static void stopPollingService(Context context, Class<? extends Service> service) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, service);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        if (manager != null) {
            // Cancelling needs a PendingIntent equal to the scheduled one. Extras are ignored in
            // that comparison.
            manager.cancel(pendingIntent);
        }
        // Also stops a running instance, since cancelling the alarm only prevents the next start.
        context.stopService(i);
    }

    /**
     * Schedules a single start seconds from now, e.g. 15 gives elapsedRealtime + 15 000 ms. Below
     * KitKat nothing is set here.
     */
    public static void setAlarmTime(Context context, long seconds, Intent i) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(context, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        if (manager != null) {
            // The clock counts time since boot, including sleep, and wakes the device. Wall-clock
            // changes do not shift the poll.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
                manager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + seconds * 1000, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
                manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + seconds * 1000, pendingIntent);
            }
        }
    }
}
