/*
 * Drives the service-object picker through Robolectric after a real login, in two modes. In object
 * mode a type row and a sub-type row are tapped before the search. In member mode the screen is
 * started with the isSelectMembers extra and a name is typed first. Both paths end in
 * pickFirstAndFinish, which checks one result row, presses OK and reads back the list under
 * objList, so each test only asserts on the chosen bean and the result extras.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.AutoCompleteData;
import com.aldelin.sgcp.bean.ServiceObjectPopulationVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static com.aldelin.sgcp.android.activity.ServiceTeamTest.shows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service-object picker screen: a type and sub-type, then a search in the user's area, and
 * the checked objects handed back; in member mode a name search of team members. Nothing in the
 * program starts it, so the test starts it with the extra it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectServiceObjectTest extends AppTestSupport {

    /**
     * Climbs from the matching label to the ListView's direct child, because performItemClick
     * needs the row and its adapter position, not the inner text view.
     */
    private static void tapRow(ListView list, String text) throws Exception {
        View row = shows((Activity) list.getContext(), text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int p = list.getPositionForView(row);
        list.performItemClick(row, p, p);
        // Idling runs the click's posted work, such as filling the sub-type list, before the next
        // tap looks for its row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The checkbox is found through the label's direct parent, so the label must sit straight
     * inside the row layout. The serializable extra is cast unchecked, and the caller's T decides
     * the bean type.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> pickFirstAndFinish(SelectServiceObjectActivity picker, String shown) throws Exception {
        View name = shows(picker, shown);
        View row = (View) name.getParent();
        ((CheckBox) row.findViewById(R.id.obj_check)).setChecked(true);
        picker.findViewById(R.id.ok).performClick();
        ShadowActivity sa = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        return (List<T>) sa.getResultIntent().getSerializableExtra("objList");
    }

    @Test
    public void aHouseIsPickedByTypeAndArea() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        SelectServiceObjectActivity picker = Robolectric.buildActivity(SelectServiceObjectActivity.class).setup().get();
        tapRow((ListView) picker.findViewById(R.id.obj_type), "实有房屋");
        tapRow((ListView) picker.findViewById(R.id.sub_obj_type), "出租房屋");
        picker.findViewById(R.id.btn_search).performClick();
        List<ServiceObjectPopulationVo> picked = pickFirstAndFinish(picker, "东街28号");
        assertEquals(1, picked.size());
        assertEquals("rentalHouse", picked.get(0).getObjectType());
        assertEquals("ACTUALHOUSE", shadowOf(picker).getResultIntent().getStringExtra("objBigType"));
    }

    @Test
    public void membersAreFoundByName() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        SelectServiceObjectActivity picker = Robolectric.buildActivity(SelectServiceObjectActivity.class,
                new Intent().putExtra("isSelectMembers", true)).setup().get();
        ((EditText) picker.findViewById(R.id.serach_name)).setText("孙");
        picker.findViewById(R.id.btn_search).performClick();
        List<AutoCompleteData> picked = pickFirstAndFinish(picker, "孙立");
        assertEquals("3101-孙立-3001", picked.get(0).getValue());
    }
}
