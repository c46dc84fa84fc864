package com.aldelin.sgcp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.android.activity.ContactionActivity;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.framework.BaseWebView;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.widget.dialog.BasicDataDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Module menus of the home: tabs, workbench, office groups, the sub-module dialog and the module host. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenusTest extends HomeTestSupport {

    private ActivityController<GuidanceByTabActivity> controller;

    private GuidanceByTabActivity home() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        controller = Robolectric.buildActivity(GuidanceByTabActivity.class,
                new Intent(app, GuidanceByTabActivity.class).putExtra("isFromLoginKey", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Lays the window out, as a frame would, so lists and grids make their rows. */
    private static void layout(android.app.Activity a) {
        layoutView(a.getWindow().getDecorView());
    }

    private static void layoutView(View decor) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list row by row, as a user does, until a shown view has the given text. */
    private static TextView scrolledTo(android.app.Activity a, AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            layout(a);
            TextView found = text(list, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view under root whose text is the given one. */
    private static TextView text(View root, String text) {
        return text(root, text, true);
    }

    /**
     * Opens the module host with what the menu sent (the home pauses first, as on a device) and
     * returns the screen it starts; the host closes and the home comes back.
     */
    private Intent openThroughHost(GuidanceByTabActivity home) {
        Intent toHost = shadowOf(home).getNextStartedActivity();
        assertEquals(BasicDataMoudleStatisticsActivity.class.getName(), toHost.getComponent().getClassName());
        controller.pause();
        ActivityController<BasicDataMoudleStatisticsActivity> host =
                Robolectric.buildActivity(BasicDataMoudleStatisticsActivity.class, toHost).setup();
        assertTrue(host.get().isFinishing());
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        host.pause().stop().destroy();
        controller.resume();
        return started;
    }

    /** Opens the population group of the workbench and taps its first module. */
    private Dialog tapPopulationModule(GuidanceByTabActivity home, AbsListView regions) {
        ((View) scrolledTo(home, regions, "人口信息").getParent()).findViewById(R.id.moudle_icon1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BasicDataDialog);
        assertTrue(dialog.isShowing());
        View dialogView = dialog.getWindow().getDecorView();
        layoutView(dialogView);
        TextView people = text(dialogView, "户籍人口");
        AbsListView page = (AbsListView) people.getParent().getParent();
        View peopleCell = (View) people.getParent();
        page.performItemClick(peopleCell, page.indexOfChild(peopleCell), 0);
        return dialog;
    }

    @Test
    public void tabsSwitchTitleAndModulesOpenTheirScreens() throws Exception {
        GuidanceByTabActivity home = home();
        LinearLayout bar = (LinearLayout) home.findViewById(R.id.bottomHostLayoutId);
        assertEquals(5, bar.getChildCount());

        // workbench: regions with their modules; a module opens its screen through the host
        bar.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(home);
        AbsListView regions = (AbsListView) home.findViewById(R.id.work_bench_region);
        assertEquals(4, regions.getAdapter().getCount());
        View contacts = ((View) scrolledTo(home, regions, "通讯录").getParent()).findViewById(R.id.moudle_icon1);
        contacts.performClick();
        Intent module = openThroughHost(home);
        assertEquals(ContactionActivity.class.getName(), module.getComponent().getClassName());
        assertEquals("通讯录", module.getStringExtra("name"));
        assertEquals("通讯录", ((Moudle) module.getSerializableExtra("moudle")).getName());

        // a group opens the sub-module dialog; its modules come from the group's list in
        // moudles_basic_data, and a grid worker's module opens directly
        Dialog dialog = tapPopulationModule(home, regions);
        Intent web = openThroughHost(home);
        assertEquals(BaseWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("/baseInfo/householdStaff/list", web.getStringExtra("path"));
        dialog.dismiss();

        // office tab: its title, its groups and their modules
        bar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewPagerId)).getCurrentItem());
        layout(home);
        AbsListView groups = (AbsListView) home.findViewById(R.id.newmoudle_listView);
        assertEquals(4, groups.getAdapter().getCount());
        assertNotNull(scrolledTo(home, groups, "沟通协作"));
        TextView office = scrolledTo(home, groups, "通讯录");
        AbsListView grid = (AbsListView) office.getParent().getParent();
        View cell = (View) office.getParent();
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        assertEquals(ContactionActivity.class.getName(), openThroughHost(home).getComponent().getClassName());
    }
}
