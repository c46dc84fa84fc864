/*
 * Checks MessageService, the push-socket client, against a PushServer started for each test on a
 * random loopback host at port 8001. Setup saves that host in the LoginActivity preferences before
 * the server starts and grid01 logs in, so the service connects there. Teardown destroys any
 * service a test built, then stops the server. switchPush writes the msgPushSetting preferences
 * and sends the com.sgcp.change.pushmsg broadcast. The tests then read the service start or stop
 * it caused from the application shadow, and cover connecting, the heartbeat alarm, notifications
 * with their target screens, and the receiving-hours window.
 */
package com.aldelin.sgcp.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.android.activity.MessageActivity;

import com.aldelin.sgcp.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Random;

import push.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push socket: the settings broadcast starts MessageService, which talks to the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushSocketTest extends AppTestSupport {
    private PushServer push;
    /**
     * Set only by tests that build the service, so teardown checks it for null.
     */
    private ServiceController<MessageService> service;

    @Before
    public void startPush() throws Exception {
        // A loopback address of its own, so the fixed push port 8001 is free for this run.
        Random r = new Random();
        // Each of the last two octets falls in 1..250; for example, draws of 0 and 249 give
        // 127.0.1.250.
        String host = "127.0." + (1 + r.nextInt(250)) + "." + (1 + r.nextInt(250));
        // commit writes synchronously, so the host is stored before login and before the service
        // reads it.
        app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit().putString("host", host).commit();
        PushServer.trustOnThisMachine();
        // Started after the host is saved and before login, so the server is already listening
        // when the service first connects.
        push = PushServer.start(host, 8001);
        loginWithPassword(startLogin(), "grid01", "grid12345");
    }

    @After
    public void stopPush() {
        if (service != null) {
            // The service is destroyed before the server stops, while its connection still has a
            // peer.
            service.destroy();
        }
        push.stop();
    }

    /** What the settings switch does: stores the choice and sends its broadcast. */
    private void switchPush(boolean on, String hours) {
        // A null hours value means receive all day, with no ReceiveMsgTime; otherwise hours is a
        // window such as "14:00-14:00".
        app.getSharedPreferences("msgPushSetting", Context.MODE_PRIVATE).edit().putBoolean("isReceiveMsg", on)
                .putBoolean("isReceiveMsgAllDay", hours == null).putString("ReceiveMsgTime", hours).commit();
        // setPackage makes the broadcast explicit to this app, so it reaches the app's own
        // receiver.
        app.sendBroadcast(new Intent("com.sgcp.change.pushmsg").setPackage(app.getPackageName()));
        // Idling the main looper runs the receiver now, so its service start or stop is recorded
        // before the method returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Finds a shown notification whose text equals the given text exactly, or returns null when
     * there is none yet.
     */
    private Notification notice(String text) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void connectsAnswersHeartbeatsAndNotifiesPushedMessages() throws Exception {
        switchPush(true, null);
        // Turning push on with all-day hours must start MessageService, whose intent is then used
        // to build it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
        await(() -> !push.clients().isEmpty());
        // The first connected client is recorded by the server as "-1".
        assertEquals("-1", push.clients().get(0));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // After the service starts, the next scheduled alarm is the heartbeat, and its
        // PendingIntent must be immutable.
        ShadowAlarmManager.ScheduledAlarm heart = alarms.peekNextScheduledAlarm();
        assertTrue(shadowOf(heart.operation).isImmutable());
        alarms.fireAlarm(heart);
        // One fired heartbeat alarm must produce exactly one ping at the server.
        await(() -> push.pings() == 1);

        // A pushed message and a pushed issue reminder become notifications that open them.
        push.push("{\"messageType\":\"人工发送消息\"}");
        Notification message = await(() -> notice("您有一条新短消息"));
        assertEquals(MessageActivity.class.getName(),
                shadowOf(message.contentIntent).getSavedIntent().getComponent().getClassName());
        // The pushed modleId 1001 must arrive as the issueId in the "bundle" extra of the
        // IssueOperateActivity intent.
        push.push("{\"messageType\":\"系统消息\",\"modleType\":\"事件\",\"modleId\":\"1001\",\"issueType\":\"待办事项提醒\"}");
        Notification issue = await(() -> notice("您有一条新的待办事件"));
        Intent opens = shadowOf(issue.contentIntent).getSavedIntent();
        assertEquals(IssueOperateActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("1001", opens.getBundleExtra("bundle").getString("issueId"));
    }

    @Test
    public void messageWithPingInsideAWordIsStillNotified() throws Exception {
        switchPush(true, null);
        // Uses the start intent recorded by switchPush directly, without checking its component
        // again.
        service = Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(() -> !push.clients().isEmpty());

        // Only a heartbeat is dropped; a message whose text has "ping" inside a word is shown.
        push.push("{\"messageType\":\"人工发送消息\",\"title\":\"shopping\"}");
        Notification message = await(() -> notice("您有一条新短消息"));
        assertEquals(MessageActivity.class.getName(),
                shadowOf(message.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void switchAndHoursStartOrStopTheService() {
        // Switching push off records a stop of MessageService.
        switchPush(false, null);
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        // The window uses the device's current hour; at 14 it is "14:00-14:00", which must start
        // the service.
        String now = String.format("%02d:00", hour);
        switchPush(true, now + "-" + now);
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Two hours later wraps past midnight, so 23 becomes "01:00"; a window away from the
        // current hour must stop the service.
        String other = String.format("%02d:00", (hour + 2) % 24);
        switchPush(true, other + "-" + other);
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
