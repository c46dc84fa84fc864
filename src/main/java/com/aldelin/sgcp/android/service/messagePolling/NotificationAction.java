/*
 * sendNotification makes sure the channel exists, builds the notice through getNotification and
 * posts it. The PendingIntent given to setContentIntent is held by the instance, and every notice
 * built after that call uses it. Permission, ring and vibration are static helpers that need no
 * instance, so callers can use them on their own.
 */
package com.aldelin.sgcp.android.service.messagePolling;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The notification channel of the app's notices, the permission to post them, and the ring and
 * vibration that announce a new one.
 */
public class NotificationAction {
    /**
     * The builder on API 26+ and the channel that sendNotification creates both use this id.
     * Keeping them the same ties each posted notice to that channel.
     */
    public static final String CHANNEL_ID = "sgcp_issue_channel";
    /**
     * Request code of the permission request. The answer comes back to the activity's
     * onRequestPermissionsResult carrying this code.
     */
    private static final int REQUEST_NOTIFICATION = 101;

    private final Context mContext;
    /**
     * Null until setContentIntent is called. Notices built before then open nothing when tapped.
     */
    private PendingIntent mContentIntent;

    public NotificationAction(Context context) {
        mContext = context;
    }

    /** What a tap on the notices built from now on opens. */
    public void setContentIntent(PendingIntent contentIntent) {
        mContentIntent = contentIntent;
    }

    public Notification getNotification(String title, String content, int smallIcon) {
        // From API 26 the builder must name a channel. Older versions use the constructor without
        // one, since they have no channels.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
        // Auto-cancel removes the notice from the shade once it is tapped.
        return builder.setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(mContentIntent)
                .setAutoCancel(true)
                .build();
    }

    /** Posts a notice under the given id, replacing the one posted before under it. */
    public void sendNotification(int id, String title, String content, int smallIcon) {
        NotificationManager manager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs before every post, so the channel exists even on the very first notice. The
        // channel's name is the title of the notice being sent.
        initNotificationChannel(manager, CHANNEL_ID, title);
        manager.notify(id, getNotification(title, content, smallIcon));
    }

    /** Asks for the notification permission where the system requires it (API 33+). */
    public static void notificationPermissionCheck(Activity activity) {
        // The runtime request is made only on API 33+ and only while the permission is not yet
        // granted. On older versions nothing is asked.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION);
        }
    }

    public static void initNotificationChannel(NotificationManager manager, String channelId,
                                               String channelName) {
        // Below API 26 there are no channels, so this does nothing there. A null manager is
        // skipped as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            // High importance lets notices on this channel make a sound and show on screen.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static void playNotificationRing(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone can give null, for example when no default notification sound can be played;
        // then nothing plays.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public static void playNotificationVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The pattern is 0 ms wait, 300 ms on, 200 ms off, 300 ms on, so two buzzes over 800
            // ms. A repeat index of -1 plays it once.
            vibrator.vibrate(new long[]{0, 300, 200, 300}, -1);
        }
    }
}
