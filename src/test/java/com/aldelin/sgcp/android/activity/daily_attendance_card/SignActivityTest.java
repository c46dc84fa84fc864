/*
 * Robolectric tests for the attendance screen. open() gives the shadow LocationManager an enabled
 * GPS provider with a last known position. It then creates DzForegroundService and waits until the
 * position appears in the "location_info" preferences, before opening SignActivity with a
 * hand-built Moudle. todayRow forces a full measure and layout on every poll and returns the first
 * row whose given button is shown. Which button shows marks how far today's punching has got:
 * tv_clock_in, then tv_clock_out_second, then tv_clock_out_time. The test checks the stored signs,
 * the row's times and the day count after each step.
 */
package com.aldelin.sgcp.android.activity.daily_attendance_card;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.service.messagePolling.DzForegroundService;
import com.aldelin.sgcp.bean.Moudle;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attendance (签到): punching in and out with the device's position, the month's rows and counts. */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest extends AppTestSupport {

    /** Logs in, lets the app's foreground service take the device's fix, and opens 签到 as its module host does. */
    private SignActivity open() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        // These coordinates come back on the stored sign as "37.43,116.36".
        fix.setLatitude(37.43);
        fix.setLongitude(116.36);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        // Only onCreate runs. The wait below depends on the service storing the position during
        // it.
        Robolectric.buildService(DzForegroundService.class).create();
        // Resolves once a latitude is stored in the preferences, so the screen opens with a
        // position available.
        await(() -> app.getSharedPreferences("location_info", Context.MODE_PRIVATE).getString("latitude", null));

        Moudle moudle = new Moudle();
        moudle.setName("签到");
        moudle.setClass(SignActivity.class);
        Intent intent = new Intent(app, SignActivity.class).putExtra("moudle", moudle).putExtra("name", "签到");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
        return sign;
    }

    /** The list's row views once laid out; waits until the first row is today's with the given button. */
    private static View todayRow(final SignActivity sign, final int button) throws Exception {
        final RecyclerView list = (RecyclerView) sign.findViewById(R.id.rv_sign_list);
        return await(() -> {
            View decor = sign.getWindow().getDecorView();
            // Measures the whole window at 1080x1920 and lays it out. RecyclerView children exist
            // only after a layout pass, so without this the loop would find no rows.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                View b = list.getChildAt(i).findViewById(button);
                // isShown is false if the view or any ancestor is not visible. This skips rows,
                // and the buttons of other punch states, that are hidden.
                if (b != null && b.isShown()) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void punchInAndOutShowInTheMonth() throws Exception {
        final SignActivity sign = open();
        // today's work times come with the day's sign configuration, asked for after the list
        View row = await(() -> {
            View today = todayRow(sign, R.id.tv_clock_in);
            // Returns null until the row shows the 08:30 start time, which keeps the outer wait
            // polling.
            return "08:30".equals(text(today, R.id.tv_work_start_time)) ? today : null;
        });
        // The row's date matches the description SignUtils gives for the current day.
        assertEquals(SignUtils.getCurMonthDayDescrip(), text(row, R.id.tv_date));

        // Clocking out before clocking in only tells the user what to do first.
        row.findViewById(R.id.tv_clock_out).performClick();
        // Drains the looper so the toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先打上班卡", ShadowToast.getTextOfLatestToast());
        // The refused clock-out sends nothing, so the store holds no sign.
        assertTrue(server.store().signs().isEmpty());

        row.findViewById(R.id.tv_clock_in).performClick();
        // After clocking in, the row shows the second clock-out button instead.
        row = todayRow(sign, R.id.tv_clock_out_second);
        List<JsonObject> signs = server.store().signs();
        assertEquals(1, signs.size());
        assertEquals("37.43,116.36", signs.get(0).get("firstPosition").getAsString());
        // In a timestamp laid out as date, space, then HH:mm:ss, characters 11 to 15 are HH:mm.
        // The row shows that part of the stored firstTime.
        assertEquals(signs.get(0).get("firstTime").getAsString().substring(11, 16), text(row, R.id.tv_clock_in_time));
        final TextView days = (TextView) sign.findViewById(R.id.tv_sign_days_count);
        // The first punch makes the month's day count 1.
        await(() -> "1".equals(days.getText().toString()));

        row.findViewById(R.id.tv_clock_out_second).performClick();
        row = todayRow(sign, R.id.tv_clock_out_time);
        assertEquals(signs.get(0).get("lastTime").getAsString().substring(11, 16), text(row, R.id.tv_clock_out_time));
        // In and out are moments apart, so the hours worked show as 0.0.
        assertEquals("0.0", text(row, R.id.tv_work_hours_count));
        // Clocking out on the same day leaves the day count at 1.
        await(() -> "1".equals(days.getText().toString()));
    }
}
