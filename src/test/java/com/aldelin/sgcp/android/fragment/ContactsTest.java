/*
 * Follows the admin account from the home's bottom bar into ContactionActivity and checks its list
 * against the server's store. It checks the users of org 2 first, then the users of that org's
 * children, and finally a filter typed into the search box. Both sides are turned into sorted name
 * lists, so order never decides a comparison.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.ContactionActivity;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.Org;
import server.User;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The contacts directory opened from the shortcuts tab: this level, the level below, the search box. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTestSupport {

    private static List<String> shown(ListView list) {
        // Each adapter item is a ContactMobileManage; an empty adapter gives an empty list.
        List<String> names = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            names.add(((ContactMobileManage) a.getItem(i)).getName());
        }
        Collections.sort(names);
        return names;
    }

    private List<String> stored(List<String> orgs) {
        // Collects the users whose org id is in the given list, keeping duplicates, and sorts them
        // like shown() so the two can compare equal.
        List<String> names = new ArrayList<>();
        for (User u : server.store().users()) {
            if (orgs.contains(u.orgId())) {
                names.add(u.name());
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void contactsOfTheLevelAndBelowAndTheSearch() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        ActivityController<GuidanceByTabActivity> home = Robolectric.buildActivity(GuidanceByTabActivity.class,
                new Intent().putExtra("isFromLoginKey", true)).setup();
        // After this reply, child 3 of the bottom bar is clicked: the tab that holds the contacts
        // entry.
        awaitReply(); // the home tab's data, which keeps this level's contacts for the directory
        ((LinearLayout) home.get().findViewById(R.id.bottomHostLayoutId)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.get().findViewById(R.id.rl_contacts).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ContactionActivity.class.getName(), open.getComponent().getClassName());
        // The home pauses before the directory starts, as on a device.
        home.pause();

        final ContactionActivity screen = Robolectric.buildActivity(ContactionActivity.class, open).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.contacts_list);
        awaitReply(); // a user taps the other levels once the loading dialog has closed
        final List<String> own = stored(Collections.singletonList("2"));
        // The list fills asynchronously, so this waits for the expected names and then checks
        // them.
        assertEquals(own, await(() -> shown(list).equals(own) ? shown(list) : null));

        screen.findViewById(R.id.next_commId).performClick();
        List<String> below = new ArrayList<>();
        for (Org o : server.store().children("2")) {
            below.add(o.id());
        }
        // After moving down a level, the expected rows are the users of every org that children()
        // returns for org 2.
        final List<String> lower = stored(below);
        assertEquals(lower, await(() -> shown(list).equals(lower) ? shown(list) : null));

        // the search box keeps the rows whose name holds the text
        String one = lower.get(0);
        ((EditText) screen.findViewById(R.id.filter_edit)).setText(one.substring(1));
        // The search text drops the first character of a lower-level name, so it matches inside
        // the name and not only at its start; lower must not be empty. The check does not wait, so
        // the filter must apply on setText, and exactly one row means no other name holds that
        // text.
        assertEquals(Collections.singletonList(one), shown(list));
    }
}
