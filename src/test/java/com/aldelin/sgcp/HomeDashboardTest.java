package com.aldelin.sgcp;

import android.os.Looper;
import android.widget.TextView;

import com.aldelin.sgcp.android.activity.AreaSurveyMoudleActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home dashboard and what it opens: area survey. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest extends AppTestSupport {

    /** Basic data of the given kind (type or bigType; "" = all) held for the organisation and those below it. */
    private int stored(String orgId, String kind) {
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
        await(() -> text(survey, R.id.statisticsTypeId).equals("城关镇"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored("2", "house") > 0);
        assertEquals(String.valueOf(stored("2", "house")), text(survey, R.id.houseCountId));
        assertEquals(String.valueOf(stored("2", "population")), text(survey, R.id.peopleCountId));
        assertEquals(String.valueOf(stored("2", "householdStaff")), text(survey, R.id.householdStaffCountId));
        assertEquals(String.valueOf(stored("2", "floatingPopulation")), text(survey, R.id.floatingPopulationCountId));
    }
}
