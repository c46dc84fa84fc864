package com.aldelin.sgcp.android.activity.issue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.widget.InputView;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import server.IssueRec;

import static org.junit.Assert.assertNotNull;

/**
 * What the issue workflow tests share: a session of their own with the stand-in (to register the
 * issue a test works on and to read the list row the app's list would hand on), and the user's
 * taps on the app's input rows and option dialogs.
 */
public abstract class IssueFlowSupport extends AppTestSupport {

    /** Logs in to the stand-in and returns the session cookie. */
    protected String session(String account, String password) throws Exception {
        HttpURLConnection c = request(null, "login", "userName", account, "password", password);
        c.getResponseCode();
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }

    /** Posts an action of the stand-in as the app does (form fields) and returns the answer. */
    protected String post(String cookie, String action, String... keyValues) throws Exception {
        HttpURLConnection c = request(cookie, action, keyValues);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    private HttpURLConnection request(String cookie, String action, String... keyValues) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + action).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return c;
    }

    /** Registers an issue at an org as that org's user and returns the stored issue. */
    protected IssueRec register(String cookie, String orgId, String subject) throws Exception {
        post(cookie, "issue_add", "issue.subject", subject, "issue.occurOrg.id", orgId, "issue.issueContent", subject + "，请处理");
        List<IssueRec> issues = server.store().issues();
        return issues.get(issues.size() - 1);
    }

    /** What the newest entry of the issue's flow says. */
    protected static String lastLog(IssueRec issue) {
        List<com.google.gson.JsonObject> logs = issue.logs();
        return logs.get(logs.size() - 1).get("dealDescription").getAsString();
    }

    /** The issue as a list row of the app carries it (the list's answer read as the list adapter reads it). */
    protected Issue row(String cookie, String action, String orgId, String issueId) throws Exception {
        GridPage<Issue> page = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(
                post(cookie, action, "targeOrgId", orgId, "page", "1", "rows", "20"),
                new TypeToken<GridPage<Issue>>() {
                }.getType());
        for (Issue issue : page.getRows()) {
            if (issueId.equals(issue.getId())) {
                return issue;
            }
        }
        throw new AssertionError("issue " + issueId + " not in " + action);
    }

    /** Taps a submit button as a user does, a moment after the last tap (a repeated tap within a second is ignored). */
    protected static String submit(Activity screen) throws Exception {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        org.robolectric.shadows.ShadowToast.reset();
        screen.findViewById(com.aldelin.sgcp.R.id.btn_submit).performClick();
        return await(org.robolectric.shadows.ShadowToast::getTextOfLatestToast);
    }

    /** Taps an input row of a form (its box takes the click). */
    protected static void tap(Activity screen, int id) {
        ((InputView) screen.findViewById(id)).getEditText().performClick();
        idle();
    }

    protected static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The rows of the option dialog on screen. */
    protected static List<String> options() {
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** Picks a row of the single-option dialog on screen. */
    protected static void choose(String option) {
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        int position = options().indexOf(option);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps the view showing this text in the dialog on screen. */
    protected static void press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (TextView view : find(dialog.getWindow().getDecorView(), TextView.class)) {
            if (text.contentEquals(view.getText()) && view.isShown()) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    protected static <V extends View> List<V> find(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <V extends View> void collect(View root, Class<V> type, List<V> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
    }

    protected static String text(Activity activity, int id) {
        InputView input = (InputView) activity.findViewById(id);
        assertNotNull(input);
        return input.getContent();
    }
}
