/*
 * Robolectric tests that drive the statistics screens against the test server's store after an
 * admin login. Each test opens a screen directly or through BasicDataMoudleStatisticsActivity,
 * whose first started intent throughHost captures before closing the host. The tests then check
 * chart labels and values, counts, toasts and started intents. module() picks a Moudle entry out
 * of a raw module file by its target class. stored() and the chart test recount the store's
 * records, so each expected figure comes from the same data the screens read. leaveGridScreens
 * runs after every test and clears the static organisation view held in UnSerialVariable.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.BaseWebView;
import com.aldelin.sgcp.android.fragment.HomeFragment;
import com.aldelin.sgcp.android.fragment.PersonStatisticsFragment;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.widget.statistics.StatisticsView;
import com.aldelin.sgcp.widget.datepicker.NumberPicker;
import com.aldelin.sgcp.widget.dialog.BasicDataDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Statistics modules: population charts, per-organisation figures with drill-down, personnel figures, basic-data charts, the custom date span. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsScreensTest extends AppTestSupport {

    /**
     * The user leaves the organisation screens: their drawer gives back the shared organisation path
     * (GridActivity's static row), as onPause does, and the next test starts without one, as the app does.
     */
    @After
    public void leaveScreens() {
        leaveGridScreens();
    }

    /**
     * Static and public, so it can be called without an instance of this class. It first detaches
     * the shared view from the layout that holds it, then clears the field, so neither the closed
     * screen's layout nor the static field keeps the view.
     */
    public static void leaveGridScreens() {
        android.view.View path = com.aldelin.sgcp.util.UnSerialVariable.ORGLINEARLAYOUT;
        // If the field is null (no screen set it) or the view has no parent, there is nothing to
        // detach and only the field is cleared.
        if (path != null && path.getParent() != null) {
            ((android.view.ViewGroup) path.getParent()).removeView(path);
        }
        com.aldelin.sgcp.util.UnSerialVariable.ORGLINEARLAYOUT = null;
    }

    /** The entry of the module file that opens the class, as the menus read the file. */
    private Moudle module(int raw, Class<?> cls) {
        // Starts as null, so a file with no entry for the class gives null.
        Moudle found = null;
        for (Moudle m : new BasicDataDialog(app, "Module", "").prepareData(raw, "Module")) {
            // Every entry is checked and each match replaces the previous one, so the last
            // matching entry in file order wins, not the first.
            found = cls.equals(m.getmClass()) ? m : found;
        }
        return found;
    }

    /** The screen the module host starts for a module; the host closes, as on a device. */
    private Intent throughHost(Moudle module) {
        // setup() takes the host through create, start and resume, and the host starts the
        // module's own screen during that setup.
        ActivityController<BasicDataMoudleStatisticsActivity> host = Robolectric.buildActivity(BasicDataMoudleStatisticsActivity.class,
                new Intent(app, BasicDataMoudleStatisticsActivity.class).putExtra("moudle", module)).setup();
        // The intent the host started, or null if it started nothing. The caller builds the real
        // screen from it.
        Intent open = shadowOf(host.get()).getNextStartedActivity();
        // The host is torn down before the caller builds the next screen, so its lifecycle does
        // not run on top of the screen under test.
        host.pause().stop().destroy();
        return open;
    }

    @Test
    public void populationModuleShowsTrendAndShares() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        // The population entry of dispute_select_moudles is routed through the host, giving the
        // same intent a menu tap would.
        Intent open = throughHost(module(R.raw.dispute_select_moudles, PopulationStaticActivity.class));
        Activity screen = Robolectric.buildActivity(PopulationStaticActivity.class, open).setup().get();
        // Drains the main looper so that the chart loading the screen posted has finished before
        // the charts are read.
        shadowOf(Looper.getMainLooper()).idle();

        LineChart trend = (LineChart) screen.findViewById(R.id.lineChartView);
        // The trend's x axis has five labels, one per point, numbered 0 to 4.
        assertEquals(Arrays.asList("0月", "1月", "2月", "3月", "4月"), trend.getData().getXVals());
        // Index 4 is the fifth and last point. A delta of 0f demands the exact value 67.
        assertEquals(67f, trend.getData().getDataSet().getYVals().get(4).getVal(), 0f);
        PieChart shares = (PieChart) screen.findViewById(R.id.chart_pie_float);
        // The share chart has five slices, listed in this order.
        assertEquals(Arrays.asList("常住", "流动", "境外", "特殊", "三无"), shares.getData().getXVals());
    }

    /** The stored records of the type under the organisation, as the figures must count them. */
    private int stored(String type, String orgId) {
        int n = 0;
        for (JsonObject p : server.store().baseInfo()) {
            // Adds 1 only when the type matches and isUnder places the record's org under orgId.
            // For example, stored("householdStaff", "4") counts that type under org 4 as isUnder
            // decides.
            n += type.equals(p.get("type").getAsString()) && server.store().isUnder(p.get("orgId").getAsString(), orgId) ? 1 : 0;
        }
        return n;
    }

    private static String allCount(View row) {
        // The row shows its count as text, so callers compare it with String.valueOf of the
        // expected number.
        return ((TextView) row.findViewById(R.id.allCountItemId)).getText().toString();
    }

    @Test
    public void moduleStatisticsDrillDownSearchAndCharts() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        // The first entry of the "population" list in moudles_basic_data is the module whose host
        // page is tested here.
        Moudle people = new BasicDataDialog(app, "population", "").prepareData(R.raw.moudles_basic_data, "population").get(0);
        BasicDataMoudleStatisticsActivity host = Robolectric.buildActivity(BasicDataMoudleStatisticsActivity.class,
                new Intent(app, BasicDataMoudleStatisticsActivity.class).putExtra("moudle", people)).setup().get();
        // At the top level, the community row shows the householdStaff count under org 4.
        assertEquals(String.valueOf(stored("householdStaff", "4")), allCount(ServiceTeamTest.listRow(host, "东街社区")));

        // a tap on the community drills down to its grids; Back climbs again
        ServiceTeamTest.text(ServiceTeamTest.listRow(host, "东街社区"), "东街社区").performClick();
        // After the tap, the list shows that community's grids. The first grid's row counts the
        // records under org 6.
        assertEquals(String.valueOf(stored("householdStaff", "6")), allCount(ServiceTeamTest.listRow(host, "东街第一网格")));
        // At a drilled-down level, Back climbs one level instead of closing the screen.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The other community's row is looked up, so the upper level must be listed again.
        ServiceTeamTest.listRow(host, "西街社区");

        ((EditText) host.findViewById(R.id.basedata_edittext_search)).setText("张");
        // The search button starts BaseWebView with the typed text in the "searchValue" extra.
        host.findViewById(R.id.basedata_tv_search).performClick();
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(BaseWebView.class.getName(), search.getComponent().getClassName());
        assertEquals("张", search.getStringExtra("searchValue"));
        // The issue_menu_edit item opens the charts screen and marks it with moudleType
        // "peopleNum".
        shadowOf(host).clickMenuItem(R.id.issue_menu_edit);
        Intent charts = shadowOf(host).getNextStartedActivity();
        assertEquals(HouseStaticActivity.class.getName(), charts.getComponent().getClassName());
        assertEquals("peopleNum", charts.getStringExtra("moudleType"));

        // At the top level the same Back key closes the host, which the finishing check confirms.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.isFinishing());
    }

    @Test
    public void personnelStatisticsThenGuidanceForGood() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        JsonObject person = new JsonObject(); // registered today in a grid of the township
        // The record is added to the store before the screen opens, so the screen's first request
        // already counts it.
        person.addProperty("type", "floatingPopulation");
        person.addProperty("bigType", "population");
        person.addProperty("orgId", "7");
        // %tF formats today as yyyy-MM-dd, so the record falls in today and this month.
        person.addProperty("createDate", String.format("%tF", Calendar.getInstance()));
        server.store().baseInfo().add(person);
        Moudle module = module(R.raw.moudles, PersonStatisticsActivity.class);
        ActivityController<PersonStatisticsActivity> screen = Robolectric.buildActivity(PersonStatisticsActivity.class, throughHost(module)).setup();
        // Polls until content_frame holds a PersonStatisticsFragment and returns its root as the
        // StatisticsView. A null return keeps the wait going.
        StatisticsView figures = await(() -> {
            Fragment f = screen.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return f instanceof PersonStatisticsFragment ? (StatisticsView) f.getView() : null;
        });
        // today's people of the township, counted by the stand-in: the one floating person
        assertEquals(1, figures.getTotal());
        // With one record in total, its category holds the full share: 1 of 1 is 100.0%, shown
        // with a count of 1.
        assertEquals("流动人口 所占比例 100.0%\n1条", ((TextView) figures.findViewById(R.id.text_item_info)).getText().toString());
        // the month bar around this month wraps at the year's ends, and no month after this one is offered
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // For the previous month, January wraps to 12. For example, month 5 shows "4月" and month 1
        // shows "12月".
        assertEquals((month == 1 ? 12 : month - 1) + "月", ((TextView) figures.findViewById(R.id.last)).getText().toString());
        // For the next month, December wraps to 1.
        assertEquals((month == 12 ? 1 : month + 1) + "月", ((TextView) figures.findViewById(R.id.next)).getText().toString());
        // The next month lies in the future, so the tap only raises a toast.
        figures.findViewById(R.id.next).performClick();
        assertEquals("还没有这个月的数据哦!", ShadowToast.getTextOfLatestToast());
        // a custom span, as SelectDateActivity answers: yesterday alone holds nobody
        figures.findViewById(R.id.chose).performClick();
        // The chose button starts its date screen for a result. Its intent is needed to deliver
        // the answer.
        Intent select = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Year, then month and day without zero padding. This is the unpadded form
        // SelectDateActivity returns, as the last test checks.
        String day = String.format("%tY-%d-%d", yesterday, yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH));
        // Start and end are the same day, so the span covers only yesterday.
        shadowOf(screen.get()).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("startDate", day).putExtra("endDate", day));
        // The only record was created today, so the total drops to 0 once the reply for yesterday
        // arrives.
        await(() -> figures.getTotal() == 0);

        // The action bar's tv_noshow button closes the figures screen and starts the next one.
        screen.get().getSupportActionBar().getCustomView().findViewById(R.id.tv_noshow).performClick();
        assertTrue(screen.get().isFinishing());
        Intent toGuidance = shadowOf(screen.get()).getNextStartedActivity();
        // The figures screen is torn down before the guidance screen is built from the intent it
        // started.
        screen.pause().stop().destroy();
        ActivityController<GuidanceActivity> controller = Robolectric.buildActivity(GuidanceActivity.class, toGuidance).setup();
        GuidanceActivity guidance = controller.get();
        assertEquals("信息采集", ((TextView) guidance.findViewById(R.id.guidance_title)).getText().toString());
        // The guidance screen hosts a HomeFragment under the tag "homefragment".
        assertTrue(guidance.getSupportFragmentManager().findFragmentByTag("homefragment") instanceof HomeFragment);
        ServiceTeamTest.shows(guidance, "人口信息");
        controller.pause().stop().destroy();

        // a later start skips the figures
        PersonStatisticsActivity again = Robolectric.buildActivity(PersonStatisticsActivity.class, throughHost(module)).setup().get();
        // The choice made by the earlier tap carries over: this start finishes at once and goes
        // straight to GuidanceActivity.
        assertTrue(again.isFinishing());
        assertEquals(GuidanceActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void houseChartsShowTheStoredPeoplePerOrganisation() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        // what the basic-data statistics menu "图表" sends for the people module
        final Activity charts = Robolectric.buildActivity(HouseStaticActivity.class, new Intent(app, HouseStaticActivity.class)
                .putExtra("moduleName", "householdStaff").putExtra("moudleType", "peopleNum")).setup().get();
        // Polls until the pie has data that includes the community's label. Until then it returns
        // null, which keeps the wait going.
        final PieChart shares = await(new Callable<PieChart>() {
            @Override
            public PieChart call() {
                PieChart pie = (PieChart) charts.findViewById(R.id.chart_pie_float);
                return pie != null && pie.getData() != null && pie.getData().getXVals().contains("东街社区") ? pie : null;
            }
        });
        LineChart trend = (LineChart) charts.findViewById(R.id.lineChartView);
        // The trend has six x labels.
        assertEquals(6, trend.getData().getXVals().size());

        // each organisation's slice: the householdStaff records under it up to last month
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // %<tm reuses the previous argument, giving last month as a zero-padded yyyy-MM.
        String upTo = String.format("%tY-%<tm", last);
        int expected = 0;
        for (JsonObject p : server.store().baseInfo()) {
            String date = p.get("createDate").getAsString();
            // substring(0, 7) takes yyyy-MM from createDate. Zero-padded year-month strings sort
            // by text as they do by time, so compareTo <= 0 keeps records up to the end of last
            // month.
            expected += "householdStaff".equals(p.get("type").getAsString()) && server.store().isUnder(p.get("orgId").getAsString(), "4")
                    && date.substring(0, 7).compareTo(upTo) <= 0 ? 1 : 0;
        }
        // Y values are read by position, so the label's index selects that community's slice.
        int index = shares.getData().getXVals().indexOf("东街社区");
        assertEquals(expected, shares.getData().getDataSet().getYVals().get(index).getVal(), 0f);
    }

    @Test
    public void customSpanReturnsDatesAndRefusesAnEndBeforeTheStart() {
        // what a statistics view sends by default: this month of last year up to this month
        int year = Calendar.getInstance().get(Calendar.YEAR), month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // The date pickers are bounded from this month of last year to this month of this year.
        SelectDateActivity select = Robolectric.buildActivity(SelectDateActivity.class,
                new Intent(app, SelectDateActivity.class).putExtra("minYear", year - 1).putExtra("minMonth", month)
                        .putExtra("maxYear", year).putExtra("maxMonth", month)).setup().get();
        ((NumberPicker) select.findViewById(R.id.start_year)).setValue(year);
        ((NumberPicker) select.findViewById(R.id.start_month)).setValue(month);
        ((NumberPicker) select.findViewById(R.id.start_day)).setValue(1);
        ((NumberPicker) select.findViewById(R.id.end_year)).setValue(year - 1);
        select.findViewById(R.id.btn_datetime_sure).performClick();
        // Drains the looper so the toast from the rejected span is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("截止时间不能小于起始时间", ShadowToast.getTextOfLatestToast());
        // A rejected span leaves the screen open, with no result sent.
        assertFalse(select.isFinishing());

        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        ((NumberPicker) select.findViewById(R.id.end_year)).setValue(year);
        ((NumberPicker) select.findViewById(R.id.end_month)).setValue(month);
        ((NumberPicker) select.findViewById(R.id.end_day)).setValue(day);
        select.findViewById(R.id.btn_datetime_sure).performClick();
        assertTrue(select.isFinishing());
        Intent span = shadowOf(select).getResultIntent();
        // The dates come back unpadded. For example, month 3 gives year-3-1.
        assertEquals(year + "-" + month + "-1", span.getStringExtra("startDate"));
        assertEquals(year + "-" + month + "-" + day, span.getStringExtra("endDate"));
    }
}
