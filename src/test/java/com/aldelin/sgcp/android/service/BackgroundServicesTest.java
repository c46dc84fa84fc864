/*
 * Runs two of the app's background services in Robolectric against the local backend that `server`
 * exposes. The first test marks an earlier poll for grid01 and opens the home screen so it arms
 * the polling alarm. An admin session then adds an issue and assigns it to org 6. Firing the alarm
 * starts DzForegroundService, and the test waits for a notification naming the issue that opens
 * GuidanceByTabActivity. The second test starts LocationService with the home screen's extras,
 * feeds one simulated GPS fix, and waits for it to appear as a row in the backend's GPS table.
 */
package com.aldelin.sgcp.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.service.messagePolling.DzForegroundService;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue polling with its notification, and the GPS upload. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest extends AppTestSupport {

    /** What another user does in the backend: a form POST with that user's session. */
    private String post(String session, String action, String... params) throws Exception {
        // Each call targets /api/<action> on the port the test backend reports, so any backend
        // action can be driven without the app's UI.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + action).openConnection();
        // Enabling output lets getOutputStream be used, and HttpURLConnection then sends the
        // request as a POST instead of its default GET.
        c.setDoOutput(true);
        // A null session sends no cookie, which is how the login calls are made before any session
        // exists.
        if (session != null) {
            c.setRequestProperty("Cookie", session);
        }
        StringBuilder body = new StringBuilder();
        // The varargs are read as name/value pairs, and only values are URL-encoded; for example
        // ("userName","grid01","password","x") gives "userName=grid01&password=x", and an odd
        // count throws at params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The header is read first; this call also makes the request happen, because it is the
        // first read of the response.
        String cookie = c.getHeaderField("Set-Cookie");
        // The "\A" delimiter makes Scanner return the whole body as a single token, and an empty
        // body makes next() throw NoSuchElementException.
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // When the reply sets a cookie, only its name=value part before the first ';' is returned,
        // so a login call yields a session for later calls; otherwise the body text is returned.
        return cookie != null ? cookie.split(";")[0] : reply;
    }

    /** Fires the next alarm of the app and builds the service it starts, as the system would. */
    private ServiceController<DzForegroundService> fireAlarm() {
        // The alarm shadow exposes what the app scheduled, so the test can fire it without waiting
        // for real time to pass.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // The alarm's PendingIntent must have been created immutable, or this assertion fails
        // before anything fires.
        assertTrue(shadowOf(next.operation).isImmutable());
        alarms.fireAlarm(next);
        // Firing the PendingIntent records a service start on the application shadow, which is
        // read here instead of running the service.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DzForegroundService.class.getName(), start.getComponent().getClassName());
        // The service is built from the exact recorded intent and given one start command with
        // flags 0 and start id 1, as the system would on first delivery.
        return Robolectric.buildService(DzForegroundService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void newIssueStepIsNotifiedAndOpensHome() throws Exception {
        // Logging in through the app's login screen leaves grid01's session in the app, which the
        // services started later rely on.
        loginWithPassword(startLogin(), "grid01", "grid12345");
        // grid01 has polled before: the stand-in keeps that mark and reports what came after it.
        post(post(null, "login", "userName", "grid01", "password", "grid12345"), "issue_getMessage", "userName", "grid01");
        // The home screen arms the polling alarm; it is left (paused) as the user moves on.
        Robolectric.buildActivity(GuidanceByTabActivity.class).setup().pause();

        // The township sends an issue down to grid 东街第一网格 (org 6).
        String admin = post(null, "login", "userName", "admin", "password", "admin123");
        post(admin, "issue_add", "issue.subject", "路灯损坏", "issue.occurOrg.id", "2", "issue.issueContent", "东街路灯不亮");
        // The issue just added is taken to be the last entry in the store's list, and its id
        // drives the assignment below.
        String id = server.store().issues().get(server.store().issues().size() - 1).id();
        // Assigns the new issue to org 6, the grid named in the comment above.
        post(admin, "issue_assign_issue", "keyId", id, "targeOrgId", "6");

        ServiceController<DzForegroundService> polling = fireAlarm();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lambda yields null until some shown notification's text contains the issue subject,
        // and returns that notification once one does.
        Notification n = await(() -> {
            for (Notification shown : shadowOf(nm).getAllNotifications()) {
                // String.valueOf turns a notification without text into "null" instead of
                // throwing, so unrelated notifications are simply skipped.
                if (String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("路灯损坏")) {
                    return shown;
                }
            }
            return null;
        });
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("交办至东街第一网格"));
        // The saved intent of the content PendingIntent is what a tap on the notification would
        // launch.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GuidanceByTabActivity.class.getName(), opens.getComponent().getClassName());
        // Destroying the service ends it within this test, so it does not keep running into the
        // next one.
        polling.destroy();
    }

    @Test
    public void locationServiceUploadsTheFix() throws Exception {
        // As in a fresh process: no location client left by an earlier test's service.
        com.aldelin.sgcp.util.location.LocationManager.getInstance().onDestroy();
        // Logs grid01 in, whose name is later expected on the uploaded point.
        loginWithPassword(startLogin(), "grid01", "grid12345");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Without this call the shadow reports the GPS provider as disabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The extras GuidanceByTabActivity.openGps starts it with.
        ServiceController<LocationService> gps = Robolectric.buildService(LocationService.class,
                new Intent(app, LocationService.class).putExtra("intervalTime", "30").putExtra("userName", "grid01"))
                .create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.45);
        fix.setLongitude(116.31);
        // The fix is stamped with the current time, so it reads as a fresh position.
        fix.setTime(System.currentTimeMillis());
        // The simulated location goes to whatever listeners are registered on the shadow
        // LocationManager at that moment, so the service must already be started.
        shadowOf(lm).simulateLocation(fix);
        // Returns null while the GPS table is empty, and its first row once the upload has landed.
        JsonObject point = await(() -> server.store().table(Store.GPS).isEmpty() ? null : server.store().table(Store.GPS).get(0));
        // Longitude 116.31 must arrive as centerLon and latitude 37.45 as centerLat, compared as
        // their string forms.
        assertEquals("116.31", point.get("centerLon").getAsString());
        assertEquals("37.45", point.get("centerLat").getAsString());
        assertEquals("grid01", point.get("userName").getAsString());
        gps.destroy();
    }
}
