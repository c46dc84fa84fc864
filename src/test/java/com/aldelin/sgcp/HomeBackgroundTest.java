/*
 * Exercises the home screen's background work. A download task fetches a file from a local HTTP
 * server into the app's storage folder. The polling alarm is armed, kept after a run of the
 * polling service, and cleared. The location service goes through create, start and destroy.
 */
package com.aldelin.sgcp;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.aldelin.sgcp.android.service.LocationService;
import com.aldelin.sgcp.android.service.messagePolling.DzForegroundService;
import com.aldelin.sgcp.android.service.messagePolling.PollingUtils;
import com.aldelin.sgcp.util.file.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Update download, polling alarm and service, location service start. */
@RunWith(RobolectricTestRunner.class)
public class HomeBackgroundTest extends AppTestSupport {

    @Test
    public void downloadTaskSavesTheFile() throws Exception {
        final byte[] body = new byte[5000];
        // Each byte is the low eight bits of its index, so the body is a repeating 0 to 255
        // sequence.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/f.apk", ex -> { ex.sendResponseHeaders(200, body.length); OutputStream o = ex.getResponseBody(); o.write(body); o.close(); });
        http.start();
        try {
            // A one-element array lets the anonymous task hand the saved path back to the test.
            final String[] saved = {null};
            File target = new File(com.aldelin.sgcp.util.CommonConstant.ROOT_STORAGE_PATH + "f.apk");
            new DownloadTask("http://127.0.0.1:" + http.getAddress().getPort() + "/f.apk", "f.apk") {
                @Override public void downloadFinished(String path) { saved[0] = path; }
            }.execute();
            // await keeps running the main looper until the path is set, failing after 20 seconds.
            await(() -> saved[0]);
            assertEquals(target.getAbsolutePath(), saved[0]);
            // Only the length is compared with the 5000 bytes served, not the content.
            assertEquals(body.length, Files.readAllBytes(target.toPath()).length);
        } finally {
            // Stops the server with no grace delay, also when an assertion above failed.
            http.stop(0);
        }
    }

    @Test
    public void pollingServiceRearmsAndStops() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PollingUtils.startPollingService(app, 15, DzForegroundService.class);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
        // Runs the service once as a system start would, with flags 0 and start id 1.
        Robolectric.buildService(DzForegroundService.class,
                new Intent(app, DzForegroundService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm must still be scheduled after the service has run.
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
        PollingUtils.stopPollingService(app, DzForegroundService.class);
        assertNull(shadowOf(am).getNextScheduledAlarm());
        // Passes as long as the location service gets through create, start and destroy without
        // throwing.
        Robolectric.buildService(LocationService.class, new Intent().putExtra("userName", "admin")).create().startCommand(0, 1).destroy();
    }
}
