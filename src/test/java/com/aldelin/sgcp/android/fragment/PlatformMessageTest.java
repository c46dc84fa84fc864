/*
 * Drives the platform message screens as grid01. NewInteractionActivity is the message centre with
 * an unread badge, and MessageActivity serves as inbox or outbox according to its "name" extra.
 * MessageActivity's content frame switches between MessageFragmentList, MessageDetailFragment and
 * SendMessageEditFragment. Results are read from the server store's message JSON objects: readBy,
 * deletedBy, receiverIds, senderId, files and replyMessageId. seeded is the store's first message,
 * the welcome message, and seedNewer adds copies of it that are sent later.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.MemoTest;
import com.aldelin.sgcp.android.activity.MessageActivity;
import com.aldelin.sgcp.android.activity.NewInteractionActivity;
import com.aldelin.sgcp.android.activity.SelectContacterActivity;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessageType;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Platform messages: the message centre with its badge, the inbox and its type filter, reading, stepping, deleting, replying and forwarding. */
@RunWith(RobolectricTestRunner.class)
public class PlatformMessageTest extends AppTestSupport {

    private static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private JsonObject seeded() {
        // The first stored message, read fresh each time so changes made by the app, such as
        // readBy and deletedBy, are visible.
        return server.store().messages().get(0);
    }

    /** The latest tip the app showed (tips are posted to the main thread). */
    private static String tip() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The receiver field opens the contact picker; it answers with the contact checked there (王芳, id 3) and the groups picked there. */
    private static void pickWangFang(MessageActivity screen, ContactMobileManage... groups) {
        // Drains the result starts left over from before, so the next one taken is the picker
        // opened by the receiver field.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // what the login screen started before
        }
        ((InputView) screen.findViewById(R.id.iv_receiver)).getEditText().performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectContacterActivity.class.getName(), pick.getComponent().getClassName());
        ContactMobileManage wang = new ContactMobileManage();
        wang.setId("3");
        wang.setName("王芳");
        ArrayList<ContactMobileManage> checked = new ArrayList<>();
        checked.add(wang);
        // The varargs become checkedGroup, so a call without groups sends an empty group list.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("checkedList", checked)
                .putExtra("checkedGroup", new ArrayList<>(Arrays.asList(groups))));
    }

    @Test
    public void inboxBadgeReadAndDelete() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        // The home screen pauses as the workbench module 平台消息 opens the message centre.
        Robolectric.buildActivity(GuidanceByTabActivity.class).setup().pause();
        ActivityController<NewInteractionActivity> centreScreen = Robolectric.buildActivity(NewInteractionActivity.class,
                new Intent().putExtra("name", "平台消息")).setup();
        final NewInteractionActivity centre = centreScreen.get();
        final ListView rows = await(() -> shown(centre) instanceof InteractionFragment
                ? (ListView) centre.findViewById(R.id.interaction_list) : null);
        assertEquals(3, rows.getAdapter().getCount());
        // The badge's count loads asynchronously, so the test waits until the first row shows it.
        View inboxRow = await(() -> {
            View row = rows.getAdapter().getView(0, null, rows);
            return row.findViewById(R.id.interaction_item_news).getVisibility() == View.VISIBLE ? row : null;
        });
        assertEquals("收件箱", ((TextView) inboxRow.findViewById(R.id.interaction_item_name)).getText().toString());
        assertEquals("1", ((TextView) inboxRow.findViewById(R.id.interaction_item_news)).getText().toString());

        rows.performItemClick(inboxRow, 0, 0);
        Intent open = shadowOf(centre).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        // The centre is paused and the inbox is built from the very intent the centre started, as
        // the system would do.
        centreScreen.pause();
        final MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        final ListView list = ((PullToRefreshListView) inbox.findViewById(R.id.msg_list)).getRefreshableView();
        // The pull-to-refresh list adds a header, so the message adapter sits inside a
        // HeaderViewListAdapter.
        final BaseAdapter messages = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> messages.getCount() == 1);
        View first = messages.getView(0, null, list);
        assertEquals("欢迎使用网格化管理平台", ((TextView) first.findViewById(R.id.msg_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_dot).getVisibility());

        first.performClick();
        final TextView title = await(() -> shown(inbox) instanceof MessageDetailFragment
                ? (TextView) inbox.findViewById(R.id.tv_title) : null);
        await(() -> title.getText().toString().equals("欢迎使用网格化管理平台"));
        // Opening the message marks it read for the user, whose id "2" appears quoted in readBy
        // because the JSON array holds strings.
        assertTrue(seeded().getAsJsonArray("readBy").toString().contains("\"2\""));

        inbox.findViewById(R.id.img_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete records the same id in deletedBy, and the inbox then goes back to
        // its list.
        await(() -> seeded().getAsJsonArray("deletedBy").toString().contains("\"2\""));
        await(() -> shown(inbox) instanceof MessageFragmentList);
    }

    @Test
    public void leavingTheCentreBeforeTheUserInfoArrives() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        ActivityController<NewInteractionActivity> centreScreen = Robolectric.buildActivity(NewInteractionActivity.class,
                new Intent().putExtra("name", "平台消息"));
        // The stand-in answers the user info request only once the screen's state is saved.
        synchronized (server.store()) {
            // The store object is locked while the activity is set up, paused, stopped and has its
            // state saved. The later wait checks that the centre's fragment still appears after
            // that.
            centreScreen.setup().pause().stop().saveInstanceState(new Bundle());
        }
        await(() -> shown(centreScreen.get()) instanceof InteractionFragment);
    }

    private static File picture(File folder, String name) throws Exception {
        // mkdirs creates the folder, so each call writes a 4 by 3 PNG into a folder that exists.
        folder.mkdirs();
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void composeChecksTheFormAndSendsToPickedContacts() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final MessageActivity outbox = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("name", "发件箱")).setup().get();
        await(() -> shown(outbox) instanceof MessageFragmentList);
        // In the outbox, the search icon opens the compose form.
        outbox.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_searchId).performClick();
        final SendMessageEditFragment compose = await(() -> shown(outbox) instanceof SendMessageEditFragment
                ? (SendMessageEditFragment) shown(outbox) : null);
        // The send icon is looked up again once the compose fragment is showing.
        View send = await(() -> outbox.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_searchId));
        send.performClick();
        assertEquals("收件人不能为空", tip());

        // with 王芳 the group 东街网格员 of grid01 (王芳 and 赵强) is picked
        server.store().groups().add(JsonParser.parseString("{\"id\":\"7001\",\"ownerId\":\"2\",\"name\":\"东街网格员\",\"memberIds\":[\"3\",\"4\"]}").getAsJsonObject());
        ContactMobileManage group = new ContactMobileManage();
        group.setId("7001");
        group.setName("东街网格员");
        pickWangFang(outbox, group);
        ((InputView) outbox.findViewById(R.id.iv_title)).getEditText().setText("周例会");
        send.performClick();
        assertEquals("内容不能为空", tip());
        ((InputViewWithMP3Recorder) outbox.findViewById(R.id.msg_content)).setText("周五下午三点开会");
        // two pictures from the album, from two folders: renamed for the upload, then back
        File beach = picture(new File(outbox.getCacheDir(), "album"), "沙滩.png");
        File photo = picture(new File(outbox.getFilesDir(), "card"), "合影.png");
        outbox.findViewById(R.id.attachment_icon_image).performClick();
        MemoTest.tapInDialog("从相册选择");
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(beach.getPath(), photo.getPath()));
        shadowOf(outbox).receiveResult(shadowOf(outbox).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("return_image_path", picked));
        send.performClick();
        JsonObject sent = await(() -> {
            for (JsonObject m : server.store().messages()) {
                if ("周例会".equals(m.get("title").getAsString())) {
                    return m;
                }
            }
            return null;
        });
        assertEquals("周五下午三点开会", sent.get("content").getAsString());
        // 王芳's id "3" and the group's members "3" and "4" end up as exactly ["3","4"], with no
        // duplicate.
        assertEquals("[\"3\",\"4\"]", sent.getAsJsonArray("receiverIds").toString());
        assertEquals("2", sent.get("senderId").getAsString());
        assertEquals(2, sent.getAsJsonArray("files").size());
        // The pictures are renamed for the upload and then given their names back. Each folder
        // holds one file afterwards, so no renamed copy is left behind.
        await(() -> beach.exists() && photo.exists());
        assertEquals(1, beach.getParentFile().list().length);
        assertEquals(1, photo.getParentFile().list().length);
        await(() -> shown(outbox) instanceof MessageFragmentList);
    }

    /** The inbox screen as the message centre's 收件箱 row opens it, once it lists this many rows. */
    private static MessageActivity openInbox(int rows) throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        final MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("name", "收件箱")).setup().get();
        // Waits until the inbox lists exactly this many rows.
        await(() -> rows(inbox).getCount() == rows);
        return inbox;
    }

    private static BaseAdapter rows(MessageActivity screen) {
        // Unwraps the header adapter of the pull-to-refresh list, as in the badge test.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.msg_list)).getRefreshableView();
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The inbox screen with the detail of its first row shown. */
    private MessageActivity openFirstInInbox(int rows) throws Exception {
        final MessageActivity inbox = openInbox(rows);
        // The row view is built without a parent and clicked directly to open the detail.
        rows(inbox).getView(0, null, null).performClick();
        await(() -> shown(inbox) instanceof MessageDetailFragment);
        return inbox;
    }

    /** Chooses a type in the inbox's filter menu and waits until the list shows just these titles. */
    private static void filter(MessageActivity inbox, int type, String... titles) throws Exception {
        // The options menu is built asynchronously, so the test waits until it exists and holds
        // the requested item.
        Menu menu = await(() -> shadowOf(inbox).getOptionsMenu() == null || shadowOf(inbox).getOptionsMenu().findItem(type) == null
                ? null : shadowOf(inbox).getOptionsMenu());
        assertTrue(menu.findItem(R.id.msg_filter).isVisible());
        // Selects the item through the activity as the options menu would, which applies the
        // filter.
        inbox.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(type));
        await(() -> {
            BaseAdapter rows = rows(inbox);
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < rows.getCount(); i++) {
                shown.append(((TextView) rows.getView(i, null, null).findViewById(R.id.msg_title)).getText()).append(';');
            }
            // Titles are joined with a ';' after each one. For example, A and B must read "A;B;",
            // in list order.
            return shown.toString().equals(String.join(";", titles) + ";");
        });
    }

    private static void awaitTitle(MessageActivity screen, String title) throws Exception {
        await(() -> title.equals(((TextView) screen.findViewById(R.id.tv_title)).getText().toString()));
    }

    private JsonObject sentWith(String key, String value) throws Exception {
        return await(() -> {
            for (JsonObject m : server.store().messages()) {
                // Compares the JSON text of the value, so a string needs its quotes ("\"6001\"")
                // and an array its brackets ("[\"3\"]").
                if (m.has(key) && value.equals(m.get(key).toString())) {
                    return m;
                }
            }
            return null;
        });
    }

    /** A copy of the seeded message, sent a day later, stored in the stand-in. */
    private JsonObject seedNewer(String id, String title) {
        JsonObject newer = seeded().deepCopy();
        newer.addProperty("id", id);
        newer.addProperty("title", title);
        // A later send date than the seeded message's, so the copy is listed first in the inbox.
        newer.addProperty("sendDate", "2025-06-02 09:00:00");
        server.store().messages().add(newer);
        return newer;
    }

    @Test
    public void readingStepsToTheNextAndPreviousMessage() throws Exception {
        seedNewer("6999", "防汛值班安排");
        MessageActivity inbox = openFirstInInbox(2);
        awaitTitle(inbox, "防汛值班安排");
        View bar = inbox.getSupportActionBar().getCustomView();
        // The search icon steps to the next, older message, and past the last one it only shows a
        // tip.
        bar.findViewById(R.id.moodlog_searchId).performClick();
        awaitTitle(inbox, "欢迎使用网格化管理平台");
        bar.findViewById(R.id.moodlog_searchId).performClick();
        assertEquals("当前已经是最后一封了!", tip());
        // The add icon steps back to the newer message, and before the first one it shows a tip.
        bar.findViewById(R.id.moodlog_addId).performClick();
        awaitTitle(inbox, "防汛值班安排");
        bar.findViewById(R.id.moodlog_addId).performClick();
        assertEquals("当前已经是第一封了!", tip());
    }

    @Test
    public void theInboxFilterShowsOnlyTheChosenType() throws Exception {
        // Only the copy is given NEED_DO_ISSUE_REMIND as its messageType. The seeded message keeps
        // its own type.
        seedNewer("6998", "待办事件提醒").addProperty("messageType", PlatformMessageType.NEED_DO_ISSUE_REMIND);
        MessageActivity inbox = openInbox(2);
        filter(inbox, R.id.issue, "待办事件提醒");
        filter(inbox, R.id.sendbyperson, "欢迎使用网格化管理平台");
        // Choosing all shows both messages again, newest first.
        filter(inbox, R.id.all, "待办事件提醒", "欢迎使用网格化管理平台");
    }

    @Test
    public void replyGoesToTheSenderAndForwardToPickedContacts() throws Exception {
        final MessageActivity inbox = openFirstInInbox(1);
        awaitTitle(inbox, "欢迎使用网格化管理平台");
        inbox.findViewById(R.id.img_reply).performClick();
        // The reply icon opens a popup window, and its reply entry opens the compose form with the
        // title filled in.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.msg_reply).performClick();
        await(() -> shown(inbox) instanceof SendMessageEditFragment);
        assertEquals("欢迎使用网格化管理平台", ((InputView) inbox.findViewById(R.id.iv_title)).getContent());
        ((InputViewWithMP3Recorder) inbox.findViewById(R.id.msg_content)).setText("收到");
        inbox.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_searchId).performClick();
        // The reply is found by its replyMessageId. Its only receiver is "5", with no contact
        // picked.
        JsonObject reply = sentWith("replyMessageId", "\"6001\"");
        assertEquals("收到", reply.get("content").getAsString());
        assertEquals("[\"5\"]", reply.getAsJsonArray("receiverIds").toString());

        await(() -> shown(inbox) instanceof MessageDetailFragment);
        awaitTitle(inbox, "欢迎使用网格化管理平台");
        inbox.findViewById(R.id.img_reply).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.msg_forward).performClick();
        await(() -> shown(inbox) instanceof SendMessageEditFragment);
        pickWangFang(inbox);
        inbox.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_searchId).performClick();
        // The forward is found by its receivers, the single contact picked. Title and content are
        // copied from the seeded message, and the sender is again "2".
        JsonObject forward = sentWith("receiverIds", "[\"3\"]");
        assertEquals("欢迎使用网格化管理平台", forward.get("title").getAsString());
        assertEquals("请各位网格员及时登记辖区事件。", forward.get("content").getAsString());
        assertEquals("2", forward.get("senderId").getAsString());
    }
}
