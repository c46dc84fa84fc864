package com.aldelin.sgcp.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.aldelin.sgcp.android.activity.ServiceTeamTest.openModule;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.shows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Service records (服务记录): add with a picked team member, listed, deleted, after a real login. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRecordTest extends AppTestSupport {

    @Test
    public void recordIsAddedWithAMemberListedAndDeleted() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        final ServiceRecordActivity records = openModule(ServiceRecordActivity.class, "服务记录");
        records.findViewById(R.id.imgbtn_actionbar_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final InputView time = await(() -> (InputView) records.findViewById(R.id.service_record_time));
        time.setText("2024-06-03");
        ((InputView) records.findViewById(R.id.service_record_position)).setText("东街12号");

        // members: search by name, pick, close the dialog
        ((InputView) records.findViewById(R.id.service_record_members)).getEditText().performClick();
        Dialog pickDialog = await(() -> ShadowDialog.getLatestDialog());
        View dialog = pickDialog.getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.text)).setText("孙");
        dialog.findViewById(R.id.search).performClick();
        final ListView found = (ListView) dialog.findViewById(R.id.service_members);
        await(() -> found.getCount() > 0);
        found.performItemClick(null, 0, 0);
        pickDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("孙立", ((InputView) records.findViewById(R.id.service_record_members)).getText());

        ((InputViewWithMP3Recorder) records.findViewById(R.id.service_record)).setText("走访慰问");
        records.findViewById(R.id.moodlog_addId).performClick();
        JsonObject saved = await(() -> server.store().serviceRecords().isEmpty() ? null : server.store().serviceRecords().get(0));
        assertEquals("2024-06-03", saved.get("occurDate").getAsString());
        assertEquals("孙立", saved.getAsJsonArray("members").get(0).getAsJsonObject().get("memberName").getAsString());
        assertEquals("3001", saved.get("teamId").getAsString());

        // listed, then deleted
        View content = shows(records, "走访慰问");
        View row = content;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.service_record_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.store().serviceRecords().isEmpty());
    }
}
