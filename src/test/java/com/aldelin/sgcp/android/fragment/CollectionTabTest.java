/*
 * Logs in as the grid account, opens the home and switches to the second tab of its bottom bar,
 * then checks the module grid. Three group cells each open a BasicDataDialog that lists an
 * expected module. A single module cell starts BasicDataMoudleStatisticsActivity, which forwards
 * to PopulationStaticActivity. Views are laid out by hand so the grid and the dialog lists create
 * the rows that the label lookups search.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.HomeTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.PopulationStaticActivity;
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

/** The collection tab (HomeFragment): its module grid, a group's dialog and a module through the host. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTabTest extends HomeTestSupport {

    private static void layout(View decor) {
        // Adapter-backed lists create their child views only during layout, so the decor is
        // measured and laid out at a fixed 1080×1920 and the main looper is drained before labels
        // are looked up.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(TextView label) {
        // The label sits in a cell whose parent is the grid; the cell's child index is used as the
        // adapter position, which holds while the grid is unscrolled and its first cell is
        // position 0.
        AbsListView grid = (AbsListView) label.getParent().getParent();
        View cell = (View) label.getParent();
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
    }

    @Test
    public void collectionTabOpensGroupsAndModules() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        ActivityController<GuidanceByTabActivity> controller = Robolectric.buildActivity(GuidanceByTabActivity.class,
                new Intent(app, GuidanceByTabActivity.class).putExtra("isFromLoginKey", true)).setup();
        GuidanceByTabActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout bar = (LinearLayout) home.findViewById(R.id.bottomHostLayoutId);
        // Child 1 of the bottom bar must be the collection tab before it is clicked.
        assertEquals("采集", ((TextView) bar.getChildAt(1)).getText().toString());
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(home.getWindow().getDecorView());
        View grid = home.findViewById(R.id.home_moudles);
        // The navigation row holds exactly one entry when the tab is first shown.
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.navigatororder)).getChildCount());

        // a group opens the sub-module dialog of its list, with its modules
        for (String[] group : new String[][]{{"人口信息", "流动人口"}, {"房屋信息", "楼栋长"}, {"组织场所", "新经济组织"}}) {
            tap(text(grid, group[0], true));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof BasicDataDialog);
            assertTrue(dialog.isShowing());
            // The dialog's own list also needs a layout pass before its module labels exist.
            layout(dialog.getWindow().getDecorView());
            assertNotNull(group[1], text(dialog.getWindow().getDecorView(), group[1], true));
            // Dismissed so each group's tap is checked against its own dialog.
            dialog.dismiss();
        }

        // a single module goes through the module host to its screen
        tap(text(grid, "人口统计", true));
        Intent toHost = shadowOf(home).getNextStartedActivity();
        assertEquals(BasicDataMoudleStatisticsActivity.class.getName(), toHost.getComponent().getClassName());
        // The module travels as a serializable extra named moudle, and its name must be the tapped
        // one.
        assertEquals("人口统计", ((Moudle) toHost.getSerializableExtra("moudle")).getName());
        controller.pause(); // the home pauses before the host starts, as on a device
        // Setting up the host with that intent makes it start the module's own screen straight
        // away, with no further step.
        BasicDataMoudleStatisticsActivity host =
                Robolectric.buildActivity(BasicDataMoudleStatisticsActivity.class, toHost).setup().get();
        assertEquals(PopulationStaticActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
