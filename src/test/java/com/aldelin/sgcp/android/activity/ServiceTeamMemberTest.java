/*
 * Walks the team-member module through its whole cycle against the test server. The list shows a
 * seeded member, and the add form refuses a missing name. A new member is then saved, edited,
 * viewed read-only and deleted. Each step is checked on the server store through member, while
 * rowOf finds the member's list row so its edit, view and delete controls can be clicked.
 */
package com.aldelin.sgcp.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.aldelin.sgcp.android.activity.ServiceTeamTest.openModule;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.pick;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Service team members (团队成员): list, add, edit, view and delete, after a real login. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTeamMemberTest extends AppTestSupport {

    /**
     * Returns the first stored member with this name, or null when none, which lets deletion be
     * awaited as member(...) == null; every stored entry must carry a name field.
     */
    private JsonObject member(String name) {
        for (JsonObject m : server.store().teamMembers()) {
            if (name.equals(m.get("name").getAsString())) {
                return m;
            }
        }
        return null;
    }

    private static InputView input(ServiceTeamMembersActivity a, int id) {
        return (InputView) a.findViewById(id);
    }

    /** The list row showing the member's name. */
    private static View rowOf(ServiceTeamMembersActivity a, String name) throws Exception {
        View v;
        try {
            v = shows(a, name);
        } catch (AssertionError notYet) {
            // the list's loads can cross on a busy machine; the user pulls to refresh
            ((PullToRefreshListView) a.findViewById(R.id.list_service_team_member)).scrollHeaderAndRefresh();
            v = shows(a, name);
        }
        // Climbs to the ListView's direct child, the row that holds the per-member buttons.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void membersAreListedAddedEditedViewedAndDeleted() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        final ServiceTeamMembersActivity members = openModule(ServiceTeamMembersActivity.class, "团队成员");
        shows(members, "孙立");

        // add
        members.findViewById(R.id.imgbtn_actionbar_add).performClick();
        // The add click shows the form later, so the name field is awaited before filling it.
        await(() -> input(members, R.id.inputview_teammember_name));
        input(members, R.id.inputview_teammember_mobile).setText("13700000009");
        // Saving with only the mobile filled must stop at the name check and put the error on the
        // name field's inner EditText.
        members.findViewById(R.id.imgbtn_actionbar_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入姓名", input(members, R.id.inputview_teammember_name).getEditText().getError().toString());
        input(members, R.id.inputview_teammember_name).setText("周明");
        // The first gender option is the value read back as shown later in the edit form.
        pick(input(members, R.id.inputview_teammember_gender), 0);
        input(members, R.id.inputview_teammember_job).setText("队员");
        members.findViewById(R.id.imgbtn_actionbar_add).performClick();
        JsonObject added = await(() -> member("周明"));
        assertEquals("13700000009", added.get("mobile").getAsString());
        // The org id is not entered in the form; it comes from the logged-in account.
        assertEquals("2", added.get("orgId").getAsString());

        // edit
        rowOf(members, "周明").findViewById(R.id.serviceteam_member_edit).performClick();
        // The edit form can exist before its data arrives, so the wait checks both the field and
        // its loaded mobile.
        await(() -> input(members, R.id.inputview_teammember_mobile) != null
                && "13700000009".equals(input(members, R.id.inputview_teammember_mobile).getText()));
        assertEquals("男", input(members, R.id.inputview_teammember_gender).getText());
        input(members, R.id.inputview_teammember_mobile).setText("13700000010");
        members.findViewById(R.id.imgbtn_actionbar_add).performClick();
        await(() -> "13700000010".equals(member("周明").get("mobile").getAsString()));
        // The unchanged id proves the edit updated the stored member instead of adding a second
        // one.
        assertEquals(added.get("id").getAsString(), member("周明").get("id").getAsString());

        // view: filled and not editable
        rowOf(members, "周明").findViewById(R.id.serviceteam_member_item_bg).performClick();
        await(() -> input(members, R.id.inputview_teammember_job) != null
                && "队员".equals(input(members, R.id.inputview_teammember_job).getText()));
        // The view screen reuses the form with its fields disabled and the save button hidden.
        assertFalse(input(members, R.id.inputview_teammember_mobile).isEnabled());
        assertEquals(View.GONE, members.findViewById(R.id.imgbtn_actionbar_add).getVisibility());

        // delete
        members.onBackPressed();
        rowOf(members, "周明").findViewById(R.id.serviceteam_member_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> member("周明") == null);
    }
}
