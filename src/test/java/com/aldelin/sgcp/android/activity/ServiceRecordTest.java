/*
 * Exercises the service-record module against the in-process BackendServer. Some records are
 * created through the form and its member and object pick dialogs; others are seeded straight into
 * the server store. They are then searched, edited, viewed, deleted and turned into mood logs.
 * Writes are checked on the store's JSON rather than only on screen, and fields and rows are
 * awaited because they appear after the clicks return. The helpers imported from ServiceTeamTest
 * find views by shown text and rows by climbing to the enclosing ListView.
 */
package com.aldelin.sgcp.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.aldelin.sgcp.android.activity.ServiceTeamTest.listRow;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.openModule;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.pick;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.shows;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.text;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Service records (服务记录): add with a picked team member and service object, listed, viewed, deleted; searched, edited, viewed, turned into a mood log. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRecordTest extends AppTestSupport {

    @Test
    public void recordIsAddedWithAMemberAndAnObjectViewedAndDeleted() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        final ServiceRecordActivity records = openModule(ServiceRecordActivity.class, "服务记录");
        records.findViewById(R.id.imgbtn_actionbar_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The form appears only after the add click's posted work runs, so the field is awaited
        // rather than looked up once.
        final InputView time = await(() -> (InputView) records.findViewById(R.id.service_record_time));
        time.setText("2024-06-03");
        ((InputView) records.findViewById(R.id.service_record_position)).setText("东街12号");

        // members: search by name, pick, close the dialog
        ((InputView) records.findViewById(R.id.service_record_members)).getEditText().performClick();
        // The member dialog is opened through the field's inner EditText and shown after the
        // click, so the latest dialog is awaited.
        Dialog pickDialog = await(() -> ShadowDialog.getLatestDialog());
        View dialog = pickDialog.getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.text)).setText("孙");
        dialog.findViewById(R.id.search).performClick();
        final ListView found = (ListView) dialog.findViewById(R.id.service_members);
        // Search results arrive after a request, so the test waits for at least one row before
        // taking position 0, which the name filter narrows to the wanted member.
        await(() -> found.getCount() > 0);
        found.performItemClick(null, 0, 0);
        // The test closes the dialog itself and idles the looper so the dismiss handling has run
        // before the field is read.
        pickDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("孙立", ((InputView) records.findViewById(R.id.service_record_members)).getText());

        // objects: type, sub-type and area, search, pick a house, close the dialog
        ((InputView) records.findViewById(R.id.service_record_objects)).getEditText().performClick();
        Dialog objDialog = await(() -> ShadowDialog.getLatestDialog());
        // Positions follow the order of the option lists: 8 and 1 pick the entries named in the
        // trailing comments, and 0 takes the first area.
        pick((InputView) objDialog.findViewById(R.id.service_record_object_search_type), 8); // 实有房屋
        pick((InputView) objDialog.findViewById(R.id.service_record_object_search_secong_type), 1); // 出租房屋
        pick((InputView) objDialog.findViewById(R.id.service_record_object_search_org), 0);
        objDialog.findViewById(R.id.search).performClick();
        final ListView objects = (ListView) objDialog.findViewById(R.id.service_objects);
        // Exactly one result is expected for this type, sub-type and area, so position 0 is the
        // house whose name the field must then show.
        await(() -> objects.getCount() == 1);
        objects.performItemClick(null, 0, 0);
        objDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("东街28号出租房", ((InputView) records.findViewById(R.id.service_record_objects)).getText());

        ((InputViewWithMP3Recorder) records.findViewById(R.id.service_record)).setText("走访慰问");
        records.findViewById(R.id.moodlog_addId).performClick();
        // The save does not wait for the server, so the first stored record is polled; the
        // supplier yields null until the store holds one.
        JsonObject saved = await(() -> server.store().serviceRecords().isEmpty() ? null : server.store().serviceRecords().get(0));
        assertEquals("2024-06-03", saved.get("occurDate").getAsString());
        assertEquals("孙立", saved.getAsJsonArray("members").get(0).getAsJsonObject().get("memberName").getAsString());
        // No team is chosen in the form; the stored team id is the one carried by the picked
        // member.
        assertEquals("3001", saved.get("teamId").getAsString());
        JsonObject object = saved.getAsJsonArray("objects").get(0).getAsJsonObject();
        assertEquals("4102", object.get("objectId").getAsString());
        assertEquals("rentalHouse", object.get("objectType").getAsString());

        // the view screen shows the object
        listRow(records, "走访慰问").performClick();
        await(() -> records.findViewById(R.id.moodlog_addId) != null
                && records.findViewById(R.id.moodlog_addId).getVisibility() == View.GONE);
        assertEquals("东街28号出租房", ((InputView) records.findViewById(R.id.service_record_objects)).getText());
        // Popping the back stack returns to the list; the closing view may still hold the same
        // text, which is why listRow and the climb below look for a ListView parent.
        records.getSupportFragmentManager().popBackStack();

        // listed, then deleted
        View content = shows(records, "走访慰问");
        View row = content;
        // The delete button lives in the row, so the loop climbs from the content text to the
        // ListView's direct child.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.service_record_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the emptied store proves the positive answer reached the server.
        await(() -> server.store().serviceRecords().isEmpty());
    }

    /** A stored record of township 2 with one service object, as the add path stores it. */
    static JsonObject seedRecord(BackendServer server, String id, String content, String object) {
        JsonObject rec = new JsonObject();
        rec.addProperty("id", id);
        rec.addProperty("orgId", "2");
        rec.addProperty("occurDate", "2024-06-01");
        rec.addProperty("occurPlace", "西街3号");
        rec.addProperty("serviceContent", content);
        JsonObject obj = new JsonObject();
        obj.addProperty("objectName", object);
        JsonArray objects = new JsonArray();
        objects.add(obj);
        rec.add("objects", objects);
        rec.add("members", new JsonArray());
        rec.add("files", new JsonArray());
        // Added before login, so the first list load already contains it.
        server.store().serviceRecords().add(rec);
        return rec;
    }

    @Test
    public void recordIsSearchedEditedViewedAndTurnedIntoAMoodLog() throws Exception {
        final JsonObject kept = seedRecord(server, "9101", "送医上门", "王芳");
        seedRecord(server, "9102", "政策宣讲", "李强");
        loginWithPassword(startLogin(), "admin", "admin123");
        final ServiceRecordActivity records = openModule(ServiceRecordActivity.class, "服务记录");
        // Waiting for the second record proves the list loaded both before the search narrows it.
        shows(records, "政策宣讲");

        // search by service object
        records.findViewById(R.id.imgbtn_actionbar_search).performClick();
        Dialog search = await(() -> ShadowDialog.getLatestDialog());
        ((InputView) search.findViewById(R.id.record_name)).setText("王芳");
        search.findViewById(R.id.ok).performClick();
        shows(records, "送医上门");
        // text returns null when no shown view carries the string, so this confirms the
        // object-name search dropped the other record.
        assertNull(text(records.getWindow().getDecorView(), "政策宣讲"));

        // edit the place: stored
        listRow(records, "送医上门").findViewById(R.id.service_record_edit).performClick();
        final InputView place = await(() -> (InputView) records.findViewById(R.id.service_record_position));
        // The edit form fills after it opens, so the old place is awaited before typing; typing
        // earlier could be overwritten by the load.
        await(() -> "西街3号".equals(place.getText()));
        place.setText("北街8号");
        records.findViewById(R.id.moodlog_addId).performClick();
        // kept is the stored object itself, so polling it sees the server's update.
        await(() -> "北街8号".equals(kept.get("occurPlace").getAsString()));

        // view shows it
        listRow(records, "送医上门").performClick();
        await(() -> records.findViewById(R.id.moodlog_addId) != null
                && records.findViewById(R.id.moodlog_addId).getVisibility() == View.GONE);
        assertEquals("北街8号", ((InputView) records.findViewById(R.id.service_record_position)).getText());
        records.getSupportFragmentManager().popBackStack();

        // turned into a mood log, then listed among the mood logs
        listRow(records, "送医上门").findViewById(R.id.service_record_add_log).performClick();
        final InputView title = await(() -> (InputView) records.findViewById(R.id.moodlog_title));
        assertEquals("北街8号", ((InputView) records.findViewById(R.id.moodlog_address)).getText());
        title.setText("送医记录");
        // The mood-log form is saved through the moodlog_searchId view in the custom action bar.
        records.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_searchId).performClick();
        JsonObject log = await(() -> server.store().moodLogs().stream()
                .filter(l -> "送医记录".equals(l.get("title").getAsString())).findFirst().orElse(null));
        // The log links back through serviceRecordId and takes the record's content, and its
        // address was prefilled from the edited place.
        assertEquals(kept.get("id").getAsString(), log.get("serviceRecordId").getAsString());
        assertEquals("送医上门", log.get("contents").getAsString());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(records); // as a new screen pauses it
        shows(openModule(MoodLogActivity.class, "民情日志"), "送医记录");
    }

    @Test
    public void prefilledMemberIsDeselectedAndSelectedAgainInEdit() throws Exception {
        JsonObject rec = seedRecord(server, "9103", "入户走访", "王芳");
        rec.addProperty("teamId", "3001");
        // Each member carries the same team id as the record, the shape the add path stores.
        for (String[] m : new String[][] {{"3101", "孙立"}, {"3102", "钱芳"}}) {
            JsonObject member = new JsonObject();
            member.addProperty("memberId", m[0]);
            member.addProperty("memberName", m[1]);
            member.addProperty("teamId", "3001");
            rec.getAsJsonArray("members").add(member);
        }
        loginWithPassword(startLogin(), "admin", "admin123");
        final ServiceRecordActivity records = openModule(ServiceRecordActivity.class, "服务记录");
        listRow(records, "入户走访").findViewById(R.id.service_record_edit).performClick();
        final InputView members = await(() -> (InputView) records.findViewById(R.id.service_record_members));
        // Prefilled member names are joined with a comma in stored order.
        await(() -> "孙立,钱芳".equals(members.getText()));

        // the member dialog lists both as selected; tap 孙立 off and on again
        members.getEditText().performClick();
        Dialog pickDialog = await(() -> ShadowDialog.getLatestDialog());
        ListView listed = (ListView) pickDialog.findViewById(R.id.service_members);
        // The dialog opens listing the two prefilled members without any search.
        assertEquals(2, listed.getCount());
        listed.performItemClick(null, 0, 0);
        // Tapping the same position twice turns it off and on, so the field must end with the same
        // names in the same order.
        listed.performItemClick(null, 0, 0);
        pickDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("孙立,钱芳", members.getText());
    }
}
