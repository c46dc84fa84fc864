/*
 * Follows a basic-data module from the population dialog's list to its web page, then exercises
 * the page's JavaScript bridge. A grid account makes the statistics host forward straight to
 * BaseWebView; that forwarded intent is captured, the host is torn down, and the web activity is
 * built from the intent. The test then checks the page URL, the org string, a photo picked from
 * the album and uploaded to the server, and a date chosen in a picker. Each bridge step is
 * confirmed by waiting for the WebView's last loaded URL to become a call to a page function.
 */
package com.aldelin.sgcp.android.framework;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.widget.dialog.BasicDataDialog;

import com.aldelin.sgcp.android.activity.StatisticsScreensTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A basic-data web module: its page, the org, a photo upload and a date through the bridge "aldelin". */
@RunWith(RobolectricTestRunner.class)
public class WebModuleTest extends AppTestSupport {

    /**
     * Runs after every test, whether or not it failed.
     */
    @After
    public void leaveScreens() {
        StatisticsScreensTest.leaveGridScreens();
    }

    /**
     * Depth-first search returning the first view of the given type in child order, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The bridge notifies the page by loading a javascript: URL, so the condition holds once the
     * last URL is a call of that function with no arguments, for example "javascript:setImgUrl()".
     */
    private static Callable<Boolean> called(final WebView page, final String function) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ("javascript:" + function + "()").equals(shadowOf(page).getLastLoadedUrl());
            }
        };
    }

    @Test
    public void modulePageGetsOrgPhotoAndDate() throws Exception {
        // a grid account opens the module's page directly (above grid level the host shows its statistics)
        loginWithPassword(startLogin(), "grid01", "grid12345");
        Moudle people = null;
        for (Moudle m : new BasicDataDialog(app, "population", "人口信息").prepareData(R.raw.moudles_basic_data, "population")) {
            // Keeps only the first module whose class is BaseWebView, because once people is set
            // it is never replaced.
            people = people == null && BaseWebView.class.equals(m.getmClass()) ? m : people;
        }
        ActivityController<BasicDataMoudleStatisticsActivity> host = Robolectric.buildActivity(BasicDataMoudleStatisticsActivity.class,
                new Intent(app, BasicDataMoudleStatisticsActivity.class).putExtra("moudle", people)).setup();
        // For a grid account the host starts the next activity at once; that intent is captured
        // before the host is destroyed.
        Intent open = shadowOf(host.get()).getNextStartedActivity();
        host.pause().stop().destroy();
        BaseWebView web = Robolectric.buildActivity(BaseWebView.class, open).setup().get();
        WebView page = find(web.findViewById(R.id.linear), WebView.class);
        String list = "http://127.0.0.1:" + server.port() + "/baseInfo/householdStaff/list";
        assertEquals(list, shadowOf(page).getLastLoadedUrl());
        // the page as the WebView gets it, with the app's session cookie, for the org orgSelect() loads
        HttpURLConnection get = (HttpURLConnection) new URL(list + "?orgId=6").openConnection();
        get.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(list));
        assertTrue(new Scanner(get.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<li>张大山</li>"));

        BaseWebView.SGCPJavaCript bridge = (BaseWebView.SGCPJavaCript) shadowOf(page).getJavascriptInterface("aldelin");
        // getOrg joins the org id, its name and its level's internal id with commas.
        assertEquals("6,东街第一网格," + CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId(), bridge.getOrg());

        // a photo from the album goes to action_upload_img, and the page is told
        File photo = new File(app.getCacheDir(), "album.jpg");
        // A small real JPEG is written so that the picked Uri points at a readable file.
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        bridge.showPhotoPickDialog();
        ListView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position 1 of the option list starts ACTION_PICK, as the next assertion checks.
        shadowOf(options).performItemClick(1);
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds the photo back as the pick result, which triggers the upload.
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        await(called(page, "setImgUrl"));
        String url = bridge.getPicPath();
        assertTrue(url, url.startsWith("/uploadFile/"));
        // A path like "/uploadFile/name" splits into "", "uploadFile" and "name", so index 2 is
        // the stored file's name.
        assertNotNull(server.store().file(url.split("/")[2]));

        // a date
        bridge.showDatePicker("date");
        // The picker opens asynchronously, so the latest dialog is polled until it is a
        // DatePickerDialog.
        final DatePickerDialog dates = await(new Callable<DatePickerDialog>() {
            @Override
            public DatePickerDialog call() {
                return ShadowDialog.getLatestDialog() instanceof DatePickerDialog ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null;
            }
        });
        // The month argument is zero-based: index 0 appears as 01 in the string, after the field
        // name passed to showDatePicker and a comma.
        dates.updateDate(2026, 0, 15);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(called(page, "getDate"));
        assertEquals("date,2026-01-15", bridge.getDateString());
    }
}
