package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.widget.datepicker.NumberPicker;
import com.aldelin.sgcp.widget.dialog.BasicDataDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;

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

/** Population dynamics charts from the statistics module, basic-data charts, and the custom date span. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsScreensTest extends AppTestSupport {

    @Test
    public void populationModuleShowsTrendAndShares() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        Moudle statistics = null;
        for (Moudle m : new BasicDataDialog(app, "Module", "").prepareData(R.raw.dispute_select_moudles, "Module")) {
            statistics = PopulationStaticActivity.class.equals(m.getmClass()) ? m : statistics;
        }
        ActivityController<BasicDataMoudleStatisticsActivity> host = Robolectric.buildActivity(BasicDataMoudleStatisticsActivity.class,
                new Intent(app, BasicDataMoudleStatisticsActivity.class).putExtra("moudle", statistics)).setup();
        Intent open = shadowOf(host.get()).getNextStartedActivity();
        host.pause().stop().destroy();
        Activity screen = Robolectric.buildActivity(PopulationStaticActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        LineChart trend = (LineChart) screen.findViewById(R.id.lineChartView);
        assertEquals(Arrays.asList("0月", "1月", "2月", "3月", "4月"), trend.getData().getXVals());
        assertEquals(67f, trend.getData().getDataSet().getYVals().get(4).getVal(), 0f);
        PieChart shares = (PieChart) screen.findViewById(R.id.chart_pie_float);
        assertEquals(Arrays.asList("常住", "流动", "境外", "特殊", "三无"), shares.getData().getXVals());
    }

    @Test
    public void houseChartsShowTheStoredPeoplePerOrganisation() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        // what the basic-data statistics menu "图表" sends for the people module
        final Activity charts = Robolectric.buildActivity(HouseStaticActivity.class, new Intent(app, HouseStaticActivity.class)
                .putExtra("moduleName", "householdStaff").putExtra("moudleType", "peopleNum")).setup().get();
        final PieChart shares = await(new Callable<PieChart>() {
            @Override
            public PieChart call() {
                PieChart pie = (PieChart) charts.findViewById(R.id.chart_pie_float);
                return pie != null && pie.getData() != null && pie.getData().getXVals().contains("东街社区") ? pie : null;
            }
        });
        LineChart trend = (LineChart) charts.findViewById(R.id.lineChartView);
        assertEquals(6, trend.getData().getXVals().size());

        // each organisation's slice: the householdStaff records under it up to last month
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        String upTo = String.format("%tY-%<tm", last);
        int expected = 0;
        for (JsonObject p : server.store().baseInfo()) {
            String date = p.get("createDate").getAsString();
            expected += "householdStaff".equals(p.get("type").getAsString()) && server.store().isUnder(p.get("orgId").getAsString(), "4")
                    && date.substring(0, 7).compareTo(upTo) <= 0 ? 1 : 0;
        }
        int index = shares.getData().getXVals().indexOf("东街社区");
        assertEquals(expected, shares.getData().getDataSet().getYVals().get(index).getVal(), 0f);
    }

    @Test
    public void customSpanReturnsDatesAndRefusesAnEndBeforeTheStart() {
        // what a statistics view sends by default: this month of last year up to this month
        int year = Calendar.getInstance().get(Calendar.YEAR), month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        SelectDateActivity select = Robolectric.buildActivity(SelectDateActivity.class,
                new Intent(app, SelectDateActivity.class).putExtra("minYear", year - 1).putExtra("minMonth", month)
                        .putExtra("maxYear", year).putExtra("maxMonth", month)).setup().get();
        ((NumberPicker) select.findViewById(R.id.start_year)).setValue(year);
        ((NumberPicker) select.findViewById(R.id.start_month)).setValue(month);
        ((NumberPicker) select.findViewById(R.id.start_day)).setValue(1);
        ((NumberPicker) select.findViewById(R.id.end_year)).setValue(year - 1);
        select.findViewById(R.id.btn_datetime_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("截止时间不能小于起始时间", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());

        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        ((NumberPicker) select.findViewById(R.id.end_year)).setValue(year);
        ((NumberPicker) select.findViewById(R.id.end_month)).setValue(month);
        ((NumberPicker) select.findViewById(R.id.end_day)).setValue(day);
        select.findViewById(R.id.btn_datetime_sure).performClick();
        assertTrue(select.isFinishing());
        Intent span = shadowOf(select).getResultIntent();
        assertEquals(year + "-" + month + "-1", span.getStringExtra("startDate"));
        assertEquals(year + "-" + month + "-" + day, span.getStringExtra("endDate"));
    }
}
