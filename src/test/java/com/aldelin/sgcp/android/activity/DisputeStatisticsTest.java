/*
 * Follows a leader's dispute statistics from the module screen down to one issue. The test first
 * registers a dispute as a grid user, then logs in as admin and opens the module with only a name
 * and no issue type, so the statistics fragment is shown. It checks the monthly trend and the pie
 * for this month, then opens the by-organisation screen and steps from the community to its grid
 * and the grid's new issues. Each next screen is built from the intent the previous one started,
 * after pausing the previous screen.
 */
package com.aldelin.sgcp.android.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.IssueFlowSupport;
import com.aldelin.sgcp.android.fragment.DisputeStaticFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Dispute statistics of a leader: trend and pie of the month, then by organisation down to the issue list. */
@RunWith(RobolectricTestRunner.class)
public class DisputeStatisticsTest extends IssueFlowSupport {

    @After
    public void leaveScreens() {
        // Leaves the grid screens through the shared helper, so no screen stays open for the next
        // test.
        StatisticsScreensTest.leaveGridScreens();
    }

    private static String count(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void trendPieAndByOrganisationDrillToTheIssueList() throws Exception {
        // The single dispute registered here is the 1 expected in this month's trend and pie and
        // in the community's count.
        register(session("grid01", "grid12345"), "6", "邻里噪音纠纷");
        loginWithPassword(startLogin(), "admin", "admin123");
        // the module 事件 as its host starts it (no issue type: a leader gets the statistics)
        ActivityController<IssueActivity> opened = Robolectric.buildActivity(IssueActivity.class,
                new Intent(app, IssueActivity.class).putExtra("name", "事件")).setup();
        final IssueActivity stats = opened.get();
        DisputeStaticFragment shown = await(() -> (DisputeStaticFragment) stats.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame));
        LineChart trend = (LineChart) shown.getView().findViewById(R.id.lineChartView);
        // The last point of the trend is this month.
        List<Entry> months = trend.getData().getDataSet().getYVals(); // the last six, this one last
        assertEquals(1f, months.get(months.size() - 1).getVal(), 0f);

        // the pie of this month: in hand, completed, completion rate, supervised
        shown.getView().findViewById(R.id.tv_pie_select_time).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PieChart pie = (PieChart) shown.getView().findViewById(R.id.chart_pie_float);
        await(() -> pie.getData().getDataSet().getYVals().get(0).getVal() == 1f);
        assertEquals(Arrays.asList("在办", "办结", "办结率", "督办"), pie.getData().getXVals());

        // by organisation: the community, then its grid, then the grid's new issues
        stats.getSupportActionBar().getCustomView().findViewById(R.id.issuestatic_static).performClick();
        // The statistics screen is paused before the by-organisation screen is built from its
        // started intent.
        opened.pause();
        ActivityController<DisputeTypeStaticActivity> next = Robolectric.buildActivity(DisputeTypeStaticActivity.class,
                shadowOf(stats).getNextStartedActivity()).setup();
        DisputeTypeStaticActivity byOrg = next.get();
        // Only 东街社区 has the new dispute; 西街社区 counts none.
        assertEquals("1", count(ServiceTeamTest.listRow(byOrg, "东街社区"), R.id.tv_dispute_addId));
        assertEquals("0", count(ServiceTeamTest.listRow(byOrg, "西街社区"), R.id.tv_dispute_addId));
        ServiceTeamTest.shows(byOrg, "东街社区").performClick();
        View grid = ServiceTeamTest.listRow(byOrg, "东街第一网格");
        // Tapping the grid's count of new disputes opens the issue list, and the registered issue
        // must appear in it.
        grid.findViewById(R.id.tv_dispute_addId).performClick();
        Intent through = shadowOf(byOrg).getNextStartedActivity();
        next.pause();
        IssueActivity list = Robolectric.buildActivity(IssueActivity.class, through).setup().get();
        ServiceTeamTest.listRow(list, "邻里噪音纠纷");
    }
}
