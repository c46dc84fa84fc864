/*
 * Drives MyGroupActivity, whose fragment container switches between GroupListFragment and
 * CreateGroupFragment, as grid01. The test checks the empty-name tip, then answers the contact
 * picker's result with two contacts, submits, and follows the saved group through the list, its
 * member grid, a rename and a long-press delete. Each step is confirmed both on screen and in the
 * server store's groups list. In the action bar, moodlog_addId submits and moodlog_searchId
 * switches the form to editing.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.MyGroupActivity;
import com.aldelin.sgcp.android.activity.SelectContacterActivity;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My groups: create with members picked, list, members, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupTest extends AppTestSupport {

    private static Fragment shown(MyGroupActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Looks the icon up in the action bar's custom view rather than in the fragment.
     */
    private static View bar(MyGroupActivity a, int id) {
        return a.getSupportActionBar().getCustomView().findViewById(id);
    }

    /**
     * Builds a picked contact with only its id and name set, as the picker's result carries it.
     */
    private static ContactMobileManage contact(String id, String name) {
        ContactMobileManage c = new ContactMobileManage();
        c.setId(id);
        c.setName(name);
        return c;
    }

    /**
     * Depth-first search for a TextView with exactly this text. Unlike IssueRegisterTest.find, it
     * does not skip invisible views.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JsonObject group() {
        // Gives null while the store holds no group, which lets await(this::group) wait for the
        // save.
        return server.store().groups().isEmpty() ? null : server.store().groups().get(0);
    }

    /** The latest tip the app showed (tips are posted to the main thread). */
    private static String tip() {
        // Tips are posted, so the looper is drained before the latest tip is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** grid01's groups, then the create screen from them. */
    private MyGroupActivity openCreateScreen() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final MyGroupActivity screen = Robolectric.buildActivity(MyGroupActivity.class,
                new Intent().putExtra("name", "我的群组")).setup().get();
        await(() -> shown(screen) instanceof GroupListFragment);
        screen.findViewById(R.id.my_group_create).performClick();
        await(() -> shown(screen) instanceof CreateGroupFragment);
        return screen;
    }

    @Test
    public void createListEditAndDeleteAGroup() throws Exception {
        final MyGroupActivity screen = openCreateScreen();
        bar(screen, R.id.moodlog_addId).performClick();
        assertEquals("请输入群组名称", tip());

        ((EditText) screen.findViewById(R.id.my_group_create_name_edittext)).setText("东街网格员");
        screen.findViewById(R.id.my_group_create_add_member).performClick();
        // Adding a member starts the contact picker for a result. Its intent is checked and then
        // answered with checkedList.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectContacterActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<ContactMobileManage> checked = new ArrayList<>();
        checked.add(contact("3", "王芳"));
        checked.add(contact("4", "赵强"));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("checkedList", checked));
        // Both picked contacts show in the member grid before the group is saved.
        assertEquals(2, ((GridView) screen.findViewById(R.id.my_group_create_gridview)).getAdapter().getCount());
        bar(screen, R.id.moodlog_addId).performClick();
        JsonObject saved = await(this::group);
        assertEquals("东街网格员", saved.get("name").getAsString());

        // Back in the list: the group is shown; a tap shows its members.
        final ListView list = await(() -> shown(screen) instanceof GroupListFragment
                && ((ListView) screen.findViewById(R.id.my_group_list)).getAdapter().getCount() == 1
                ? (ListView) screen.findViewById(R.id.my_group_list) : null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("东街网格员", ((TextView) row.findViewById(R.id.my_group_item_name)).getText().toString());
        // Tapping a group reopens CreateGroupFragment with its members, which load asynchronously,
        // so the count is awaited.
        list.performItemClick(row, 0, 0);
        final GridView members = await(() -> shown(screen) instanceof CreateGroupFragment
                ? (GridView) screen.findViewById(R.id.my_group_create_gridview) : null);
        await(() -> members.getAdapter().getCount() == 2);
        View member = members.getAdapter().getView(0, null, members);
        assertEquals("王芳", ((TextView) member.findViewById(R.id.my_group_create_item_name)).getText().toString());

        // The second icon puts the shown group into editing, and the next submit saves the new
        // name.
        bar(screen, R.id.moodlog_searchId).performClick();
        ((EditText) screen.findViewById(R.id.my_group_create_name_edittext)).setText("东街网格员群");
        bar(screen, R.id.moodlog_addId).performClick();
        await(() -> "东街网格员群".equals(group().get("name").getAsString()));

        final ListView again = await(() -> shown(screen) instanceof GroupListFragment
                ? (ListView) screen.findViewById(R.id.my_group_list) : null);
        // the list reloaded after the edit shows the new name (an earlier answer may still show the old one)
        await(() -> again.getAdapter().getCount() == 1 && "东街网格员群".equals(((TextView) again.getAdapter()
                .getView(0, null, again).findViewById(R.id.my_group_item_name)).getText().toString()));
        // The long-click listener is called directly with the first row to bring up the delete
        // confirmation.
        again.getOnItemLongClickListener().onItemLongClick(again, again.getAdapter().getView(0, null, again), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), "确定").performClick();
        // The delete has to reach the server store and then empty the reloaded list.
        await(() -> server.store().groups().isEmpty());
        await(() -> again.getAdapter().getCount() == 0);
    }

    @Test
    public void createScreenShowsSubmitAndHidesEdit() throws Exception {
        final MyGroupActivity screen = openCreateScreen();
        // a new group has nothing to edit yet: only the submit icon is offered
        assertEquals(View.VISIBLE, bar(screen, R.id.moodlog_addId).getVisibility());
        // The edit icon is hidden with GONE, so it takes no space in the bar.
        assertEquals(View.GONE, bar(screen, R.id.moodlog_searchId).getVisibility());
    }
}
