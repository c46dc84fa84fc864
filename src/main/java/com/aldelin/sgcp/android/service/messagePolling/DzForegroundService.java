package com.aldelin.sgcp.android.service.messagePolling;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.location.LocationManager;
import com.aldelin.sgcp.util.location.LocationResultCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alarm-driven polling service. Every start re-arms the next alarm and asks the server for event
 * messages, and only the first message is shown as a notification. Location fixes are written to
 * preferences for the whole life of the service.
 */
public class DzForegroundService extends Service implements LocationResultCallback {

    private final int mNotificationId = 1;
    private HashMap<String, String> mParams = null;

    @Override
    public void onCreate() {
        super.onCreate();
        //定位
        LocationManager.getInstance().startLocation(this, 10 * 1000, this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationAction.initNotificationChannel(notificationManager, NotificationAction.CHANNEL_ID, "事件通知");
        NotificationAction action = new NotificationAction(getApplication());

        PendingIntent pendingIntent = PendingIntent
                .getActivity(getApplicationContext(), 0, new Intent(
                        getBaseContext(), GuidanceByTabActivity.class), PendingIntent.FLAG_IMMUTABLE);
        action.setContentIntent(pendingIntent);
        Notification notification = action.getNotification("德州APP", "正在运行...", R.drawable.login_logo);
        //发送通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(mNotificationId, notification);
        } else {
            // Uses the same id as the foreground path, so the cancel in onDestroy removes it on
            // either path.
            NotificationManagerCompat.from(this).notify(mNotificationId, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-armed before anything else, so the 15-second cycle continues even when the request
        // below fails.
        PollingUtils.setAlarmTime(getApplicationContext(), 15, intent);
        // The map is kept across starts. Only userName is ever put, so each poll overwrites the
        // previous value.
        if (mParams == null) mParams = new HashMap<>();
        // With nobody signed in, the alarm is cancelled and the service stopped instead of
        // polling.
        if (TextUtils.isEmpty(CommonUtils.getCurrentUserName())) {
            PollingUtils.stopPollingService(this, DzForegroundService.class);
        } else {
            mParams.put("userName", CommonUtils.getCurrentUserName());
            HttpSender sender = new HttpSender(this.getApplicationContext(),
                    HttpFactory.getInstance().getHttpClient(),
                    getString(R.string.action_issue_getMessage),
                    HttpUtils.constructParameter(mParams), null, false, true,
                    new HttpCallback() {
                        @Override
                        public void onReceive(String results, int... type) {
                            try {
                                JSONObject mJsonObject = new JSONObject(results);
                                // getBoolean throws if "flag" is absent or not a boolean. The
                                // catch below swallows that, so no notification is shown.
                                boolean flag = mJsonObject.getBoolean("flag");
                                if (flag && mJsonObject.has("message")) {
                                    JSONArray messageArray = mJsonObject.getJSONArray("message");
                                    if (messageArray != null && messageArray.length() > 0) {
                                        JSONObject messageObject = messageArray.getJSONObject(0);
                                        StringBuilder builder = new StringBuilder();
                                        if (messageObject.has("dealUserName")) {
                                            builder.append(messageObject.getString("dealUserName"));
                                        }
                                        // The text comes out as name + "于" + time + description.
                                        // Any field missing from the message is simply skipped.
                                        if (messageObject.has("dealTime")) {
                                            builder.append("于").append(messageObject.getString("dealTime"));
                                        }
                                        if (messageObject.has("dealDescription")) {
                                            String mDealDescription = CommonUtils.stripHtml(messageObject.getString("dealDescription"));
                                            builder.append(mDealDescription);
                                        }
                                        sendNotification(builder.toString());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String errorMsg, int... type) {
                            Utils.showTip(errorMsg, false);
                        }
                    }, -1);
            HttpFactory.getInstance().execRequest(sender);
        }
        // Keeps the default start result of Service rather than choosing one here.
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendNotification(String eventDescription) {
        NotificationAction action = new NotificationAction(getApplication());
        PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0,
                new Intent(getBaseContext(), GuidanceByTabActivity.class), PendingIntent.FLAG_IMMUTABLE);
        action.setContentIntent(pendingIntent);
        action.sendNotification(1, "德州APP", eventDescription, R.drawable.login_logo);
        NotificationAction.playNotificationRing(getApplicationContext());
        NotificationAction.playNotificationVibrate(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopForeground(true) also removes the foreground notification. The cancel below covers
        // versions where the notification was posted directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(mNotificationId);
        }
        LocationManager.getInstance().onDestroy();
    }

    @Override
    public void onLocationResult(double latitude, double longitude, String address) {
        CommonUtils.writeLocation2Sp(getApplicationContext(), String.valueOf(longitude), String.valueOf(latitude), address);
    }

    @Override
    public void onLocationFailed(int errorCode, String errorInfo) {
        Log.d("TAG", "定位失败...错误码：" + errorCode + "错误信息：" + errorInfo);
    }
}
