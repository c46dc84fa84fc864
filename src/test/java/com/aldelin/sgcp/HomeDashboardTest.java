/*
 * Opens the screens reached from the home dashboard and compares what they show with the backend's
 * data. The area survey counts are recomputed here from the stored basic data of organisation 2
 * and everything under it. The two notice screens are opened with a module type that picks their
 * notices; the test waits for their lists and taps a row to show its detail. For informatization
 * progress, the level spinner switches from the own level to the lower one before a notice is
 * opened.
 */
package com.aldelin.sgcp;

import android.os.Looper;
import android.widget.TextView;

import android.content.Intent;

import com.aldelin.sgcp.android.activity.AreaSurveyMoudleActivity;
import com.aldelin.sgcp.android.activity.DynamicworkActivity;
import com.aldelin.sgcp.android.fragment.DynamicworkDetailFragment;
import com.aldelin.sgcp.bean.JobContent;
import com.aldelin.sgcp.widget.InputView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home dashboard and what it opens: area survey, dynamic work and informatization progress. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest extends HomeTestSupport {

    /** Basic data of the given kind (type or bigType; "" = all) held for the organisation and those below it. */
    private int stored(String orgId, String kind) {
        // Counts records whose type or bigType equals the kind (or all records when kind is empty)
        // and whose organisation is the given one or under it. For example, stored("2", "house")
        // counts the house records of org 2 and of every org below it.
        int n = 0;
        for (JsonObject o : server.store().baseInfo()) {
            boolean kindOk = kind.isEmpty() || kind.equals(o.get("type").getAsString())
                    || kind.equals(o.get("bigType").getAsString());
            n += kindOk && server.store().isUnder(o.get("orgId").getAsString(), orgId) ? 1 : 0;
        }
        return n;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void areaSurveyShowsTheStoredCountsOfTheOrganisation() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        final AreaSurveyMoudleActivity survey = Robolectric.buildActivity(AreaSurveyMoudleActivity.class).setup().get();
        // The organisation's name in the title shows the survey has loaded; the extra idle runs
        // what that reply posted.
        await(() -> text(survey, R.id.statisticsTypeId).equals("城关镇"));
        shadowOf(Looper.getMainLooper()).idle();
        // A nonzero count keeps the comparisons below from passing on an empty store.
        assertTrue(stored("2", "house") > 0);
        assertEquals(String.valueOf(stored("2", "house")), text(survey, R.id.houseCountId));
        assertEquals(String.valueOf(stored("2", "population")), text(survey, R.id.peopleCountId));
        assertEquals(String.valueOf(stored("2", "householdStaff")), text(survey, R.id.householdStaffCountId));
        assertEquals(String.valueOf(stored("2", "floatingPopulation")), text(survey, R.id.floatingPopulationCountId));
    }

    /** The rows the notice list shows (its adapter, without header and footer rows). */
    private static android.widget.ListView notices(android.app.Activity a) {
        // The pull-to-refresh widget wraps a ListView, and the rows live there.
        return ((com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView) a.findViewById(R.id.dynamicwork_list))
                .getRefreshableView();
    }

    private static int rows(android.widget.ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        // A ListView with headers or footers wraps its adapter, so it is unwrapped to count only
        // data rows.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Returns -1 while no adapter is set, so a wait for a row count never passes before the
        // list exists.
        return adapter == null ? -1 : adapter.getCount();
    }

    /** Opens the notices as the dashboard's "more" links do. */
    private DynamicworkActivity openNotices(String moduleType, int title) throws Exception {
        // Each notice screen is opened after an admin login, with the module type and the title
        // string as extras.
        loginWithPassword(startLogin(), "admin", "admin123");
        return Robolectric.buildActivity(DynamicworkActivity.class, new Intent(app, DynamicworkActivity.class)
                .putExtra("moduleType", moduleType).putExtra("title", app.getString(title))).setup().get();
    }

    @Test
    public void dynamicWorkListsTheOwnLevelNewestFirstAndOpensANotice() throws Exception {
        final DynamicworkActivity work = openNotices("dynmaic_work", R.string.xiaqu_dynamic_work);
        final android.widget.ListView list = notices(work);
        // The list fills in later; two rows means the reply has been shown.
        await(() -> rows(list) == 2);
        assertEquals("城关镇网格员例会纪要", ((JobContent) list.getAdapter().getItem(0)).getJobContentTitle());
        // the list's menu has a back item, and it closes the screen
        work.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, shadowOf(work).getOptionsMenu().findItem(R.id.issue_menu_return));
        assertTrue(work.isFinishing());
        // Position 1 is the second notice; the click goes to the list's item handler directly.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The detail is shown in the same activity; the wait ends once the title view found there
        // is an InputView.
        await(() -> work.findViewById(R.id.dynamicwork_title) instanceof InputView);
        shadowOf(Looper.getMainLooper()).idle();
        // The second notice's title in the detail confirms that the tapped row was opened.
        assertEquals("关于做好汛期安全排查的通知", ((InputView) work.findViewById(R.id.dynamicwork_title)).getContent());
    }

    @Test
    public void informatizationProgressListsBothLevelsAndOpensANotice() throws Exception {
        final DynamicworkActivity progress = openNotices("info_progress", R.string.xiaqu_info_progress);
        final android.widget.ListView list = notices(progress);
        // own level: the county's notice (the township is below it); lower level: the community's
        await(() -> rows(list) == 1);
        assertEquals("全县信息化建设推进情况", ((JobContent) list.getAdapter().getItem(0)).getJobContentTitle());
        android.widget.Spinner level = (android.widget.Spinner) progress.getSupportActionBar().getCustomView()
                .findViewById(R.id.moodlog_spinner);
        // Index 1 of the level spinner is the lower level.
        level.setSelection(1);
        // Both parts of the check are needed: the count is 1 at either level, so only the title
        // shows that the switch has taken effect.
        await(() -> rows(list) == 1 && "网格信息采集进度通报".equals(((JobContent) list.getAdapter().getItem(0)).getJobContentTitle()));

        list.performItemClick(list.getChildAt(0), 0, 0);
        final android.support.v4.app.FragmentManager fm = progress.getSupportFragmentManager();
        // The detail arrives as a fragment in content_frame; the idle after it lets the fragment
        // fill its fields.
        await(() -> fm.findFragmentById(R.id.content_frame) instanceof DynamicworkDetailFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网格信息采集进度通报", ((InputView) progress.findViewById(R.id.dynamicwork_title)).getContent());
        // The org field shows the community the notice belongs to.
        assertEquals("东街社区", ((InputView) progress.findViewById(R.id.dynamicwork_org)).getContent());
    }
}
