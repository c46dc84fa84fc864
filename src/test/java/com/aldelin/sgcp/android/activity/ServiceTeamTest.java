/*
 * Tests the service-team module and holds the view-finding and dialog helpers that the other
 * activity tests import. The helpers start screens with a host's extras and force a layout pass so
 * lists build rows. They also find views by exact shown text, climb to their list row, and answer
 * option and confirmation dialogs. One test adds, edits, views and deletes a team and checks the
 * server store. The other recreates the screen while a delete question is open.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.widget.InputView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Service teams (服务团队): the list of the level, add, edit, view and delete, after a real login. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTeamTest extends AppTestSupport {

    /** Opens a module as its host does: the class with the extras path, moudle and name. */
    static <T extends Activity> T openModule(Class<T> cls, String name) {
        // The controller is dropped; tests that must recreate the activity use moduleScreen
        // instead.
        return moduleScreen(cls, name).get();
    }

    /** The module's screen opened as its host does, with its controller, so that it can be recreated. */
    static <T extends Activity> ActivityController<T> moduleScreen(Class<T> cls, String name) {
        Moudle moudle = new Moudle();
        moudle.setName(name);
        moudle.setClass(cls);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("moudle", moudle).putExtra("name", name);
        // setup() runs create, start and resume, so the screen is already visible when returned.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Lays the window out, as a frame would, so lists make their rows. */
    public static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        // Exact sizes give every view bounds; without a measure and layout pass, ListView and
        // RecyclerView build no child rows and text searches find nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view under root with exactly this text. */
    static View text(View root, String text) {
        // isShown rejects hidden views and views under a hidden parent, so labels in a closed form
        // do not match. The search is depth-first and returns the first match in child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits (up to a minute, the machine may be busy) for the text to show in the activity and returns its view. */
    static View shows(final Activity a, final String s) throws Exception {
        // Gives await three tries and rethrows the third failure; each poll lays the window out
        // again, so rows built after new data are seen.
        for (int attempt = 0; ; attempt++) {
            try {
                return await(() -> {
                    layout(a);
                    return text(a.getWindow().getDecorView(), s);
                });
            } catch (AssertionError slow) {
                if (attempt == 2) {
                    throw slow;
                }
            }
        }
    }

    /** Waits until the text stands in a ListView row (a form that was closed may still show it) and returns the row. */
    static View listRow(final Activity a, final String text) throws Exception {
        return await(() -> {
            View v = shows(a, text);
            // Stops with null when the parent is not a View, such as the view root, so await keeps
            // polling while the text shows only outside a list.
            while (v != null && !(v.getParent() instanceof ListView)) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        });
    }

    /** Picks an entry of the option dialog a form field opens. */
    static void pick(InputView field, int position) throws Exception {
        field.getEditText().performClick();
        // The option dialog is shown after the click; a dismissed earlier dialog is passed over by
        // the isShowing check, and the first ListView in its window is used.
        ListView options = await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing() ? null : listIn(d.getWindow().getDecorView());
        });
        // getChildAt counts only laid-out rows, so position must be a row on screen, or a null
        // view is passed.
        options.performItemClick(options.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Confirms the TipDialog shown under tag. */
    static void confirm(Activity a, String tag) throws Exception {
        // The tip is a framework DialogFragment, so it is looked up in getFragmentManager rather
        // than the support manager, and awaited because it is added after the click.
        DialogFragment tip = await(() -> (DialogFragment) a.getFragmentManager().findFragmentByTag(tag));
        ((AlertDialog) tip.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * First stored team with this teamName, or null, which lets deletion be awaited.
     */
    private JsonObject team(String name) {
        for (JsonObject t : server.store().serviceTeams()) {
            if (name.equals(t.get("teamName").getAsString())) {
                return t;
            }
        }
        return null;
    }

    private static InputView input(Activity a, int id) {
        return (InputView) a.findViewById(id);
    }

    /** The list row showing the name (an edit screen still closing may show it too). */
    private static View rowOf(final Activity a, final String name) throws Exception {
        // Only the team RecyclerView is searched, and only while it is shown, so the same name in
        // a closing edit screen is skipped.
        View title = await(() -> {
            layout(a);
            View list = a.findViewById(R.id.fragment_service_team_new_rv);
            return list == null || !list.isShown() ? null : text(list, name);
        });
        View row = title;
        // Climbs to the RecyclerView's direct child, the item view that holds the edit and delete
        // buttons.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void teamsAreListedAddedEditedViewedAndDeleted() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        ServiceTeamNewActivity teams = openModule(ServiceTeamNewActivity.class, "服务团队");
        View seeded = rowOf(teams, "城关镇综合服务队");
        assertEquals("团队成员数：2", ((TextView) seeded.findViewById(R.id.service_team__tv_team_person_num)).getText().toString());

        // add: an empty form stops at the first check
        teams.findViewById(R.id.imgbtn_actionbar_add).performClick();
        await(() -> input(teams, R.id.fragment_add_serviceteam_team_type));
        // The empty form's first complaint is the team-type toast, so the type is checked before
        // the name or date.
        shadowOf(teams).clickMenuItem(R.id.issue_menu_submit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择团队类别！", ShadowToast.getTextOfLatestToast());
        // The second option is stored below as teamTypeId 1702, and the first, picked in the edit,
        // as 1701.
        pick(input(teams, R.id.fragment_add_serviceteam_team_type), 1);
        assertEquals("志愿服务队", input(teams, R.id.fragment_add_serviceteam_team_type).getText());
        input(teams, R.id.fragment_add_serviceteam_team_name).setText("东街志愿队");
        input(teams, R.id.fragment_add_serviceteam_establishment_time).setText("2024-06-01");
        input(teams, R.id.fragment_add_serviceteam_inputview_summary).setText("社区志愿服务");
        shadowOf(teams).clickMenuItem(R.id.issue_menu_submit);
        // Submitting asks first in a dialog tagged submit; nothing reaches the store until it is
        // confirmed.
        confirm(teams, "submit");
        JsonObject added = await(() -> team("东街志愿队"));
        assertEquals("1702", added.get("teamTypeId").getAsString());
        assertEquals("2", added.get("orgId").getAsString());
        assertEquals("2024-06-01", added.get("buildDate").getAsString());

        // edit
        rowOf(teams, "东街志愿队").findViewById(R.id.service_team__btn_alert).performClick();
        await(() -> "东街志愿队".equals(input(teams, R.id.fragment_add_serviceteam_team_name).getText()));
        pick(input(teams, R.id.fragment_add_serviceteam_team_type), 0);
        input(teams, R.id.fragment_add_serviceteam_team_name).setText("东街综合队");
        input(teams, R.id.fragment_add_serviceteam_establishment_time).setText("2024-06-02");
        input(teams, R.id.fragment_add_serviceteam_inputview_summary).setText("综合服务");
        shadowOf(teams).clickMenuItem(R.id.issue_menu_submit);
        confirm(teams, "submit");
        // the edit screen closes itself once saved
        View edited = rowOf(teams, "东街综合队");
        assertEquals("1701", team("东街综合队").get("teamTypeId").getAsString());
        // The unchanged id proves the edit replaced the stored team rather than adding one.
        assertEquals(added.get("id").getAsString(), team("东街综合队").get("id").getAsString());

        // view
        edited.performClick();
        shows(teams, "综合服务");
        assertEquals("综合服务队", ((TextView) teams.findViewById(R.id.service_team_info_tv_team_type)).getText().toString());
        assertEquals("城关镇", ((TextView) teams.findViewById(R.id.service_team_info_tv_team_orgname)).getText().toString());

        // delete
        teams.onBackPressed();
        rowOf(teams, "东街综合队").findViewById(R.id.service_team__btn_delete).performClick();
        // The delete question is registered under the tag Cancle, so confirm must look it up by
        // that string.
        confirm(teams, "Cancle");
        await(() -> team("东街综合队") == null);
        // The store change alone does not prove the list refreshed, so the window is laid out and
        // searched until the name is gone.
        await(() -> {
            layout(teams);
            return text(teams.getWindow().getDecorView(), "东街综合队") == null;
        });
        // Only the seeded team remains, so the add path created exactly one team.
        assertEquals(1, server.store().serviceTeams().size());
    }

    @Test
    public void aQuestionOpenWhileTheScreenIsRebuiltIsClosedAndAskedAgain() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        ActivityController<ServiceTeamNewActivity> screen = moduleScreen(ServiceTeamNewActivity.class, "服务团队");
        rowOf(screen.get(), "城关镇综合服务队").findViewById(R.id.service_team__btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate rebuilds the activity as a configuration change does. The open question must
        // not come back on its own, and a fresh delete click must ask again and still delete.
        ServiceTeamNewActivity rotated = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rotated.getFragmentManager().findFragmentByTag("Cancle"));
        rowOf(rotated, "城关镇综合服务队").findViewById(R.id.service_team__btn_delete).performClick();
        confirm(rotated, "Cancle");
        await(() -> team("城关镇综合服务队") == null);
    }
}
