/*
 * Broadcast receiver that turns pushed message JSON into notifications and, when an 11-character
 * phone number is stored, also sends the same text as an SMS. "com.sgcp.getMsg" carries one Packet
 * in a bundle; "com.sgcp.requestMsg" carries a "messages" array and afterwards fires an HTTP
 * delete request on a background thread; "com.sgcp.requestList" cancels every notification of one
 * kind. parsePacket chooses the target activity and text, then sets isIssue, which
 * sendNotification reads to pick the "issue" or "message" tag. smsManager is assigned in the first
 * two branches before any parsing, because sendNotification uses it.
 */
package com.aldelin.sgcp.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.IssueOperateActivity;
import com.aldelin.sgcp.android.activity.MessageActivity;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.socket.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：推送消息广播接收器
 */
public class AnalyPushMsgReceiver extends BroadcastReceiver {

	private NotificationCompat.Builder mBuilder;
	private NotificationManager nm;
	private SmsManager smsManager;
	/**
	 * Last notification id posted per tag, or -1 when none is outstanding. These are static so
	 * they survive across receiver instances within one process.
	 */
	public static int Issue_ID = -1;
	public static int Msg_ID = -1;
	/**
	 * A fresh request code for each PendingIntent stops the system reusing an earlier one whose
	 * intent differs only in extras, so each notification keeps its own issueId bundle.
	 */
	private static int intentId=0;
	private boolean isIssue = true;
	SharedPreferences mSharedPreferences;
	@Override
	public void onReceive(final Context context, Intent intent) {

		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The builder is rebuilt on every broadcast and then reused for each notification produced
		// by that broadcast.
		mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.lock_logo).setContentTitle("消息提醒");
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		if (intent.getAction().equals("com.sgcp.getMsg")) {
			Bundle b = intent.getBundleExtra("bundle");
			Packet pk = (Packet) b.getParcelable("packet");
			if (pk != null) {
				try {
					smsManager = SmsManager.getDefault();
					String content = pk.getContent().toString();
					// A payload of exactly "OK" is not parsed as JSON and produces no
					// notification.
					if (!"OK".equals(content)) {
						JSONObject obj = new JSONObject(pk.getContent()
								.toString());
						parsePacket(context, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (intent.getAction().equals("com.sgcp.requestMsg")) {
			smsManager = SmsManager.getDefault();
			String json = intent.getStringExtra("msgInfo");
			try {
				JSONObject obj = new JSONObject(json);
				JSONArray arry = obj.getJSONArray("messages");
				for (int i = 0; i < arry.length(); i++) {
					JSONObject o = (JSONObject) arry.get(i);
					// Each array element's "content" is itself a JSON string, so it is parsed a
					// second time.
					JSONObject content = new JSONObject(o.get("content")
							.toString());
					parsePacket(context, content);
				}
				// The network request runs off the main thread because onReceive runs on it. It is
				// started only if the whole array parsed without an exception.
				new Thread(new Runnable() {

					@Override
					public void run() {
						HttpSender sender = new HttpSender(
								context,
								HttpFactory.getInstance().getHttpClient(),
								context.getString(R.string.action_delete_msg),
								new ArrayList(),
								null,
								false,
								false,
								null,
								new int[] { 0 });
						sender.access();						
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals("com.sgcp.requestList")) {
			String type = intent.getStringExtra("broadcastType");
			if ("issue".equals(type)) {
				// Counts down from the last id to 0; for example, Issue_ID 2 cancels 2, 1 and 0.
				// The reset to -1 makes the next notification use id 0 again.
				for (int i = Issue_ID; i >= 0; i--) {
					nm.cancel("issue", i);
				}
				Issue_ID = -1;
			} else if ("message".equals(type)) {
				for (int i = Msg_ID; i >= 0; i--) {
					nm.cancel("message", i);
				}
				Msg_ID = -1;
			}
		}

	}

	private void parsePacket(Context context, JSONObject obj)
			{
		try {
			// getString throws if "messageType" or "modleType" is missing; the exception is caught
			// below and no notification is posted.
			if (obj.getString("messageType").equals("人工发送消息")) {
				Intent intent = new Intent(context,
					MessageActivity.class);
				PendingIntent pIntent = PendingIntent.getActivity(
						context, intentId, intent, PendingIntent.FLAG_IMMUTABLE);
				intentId++;
				isIssue = false;
				sendNotification(context, "您有一条新短消息", pIntent);
			} else if (obj.getString("modleType").equals("事件")) {
				Intent intent = new Intent(context,
						IssueOperateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("fromMsgPush", true);
				bundle.putString("issueId", obj.getString("modleId"));
				// optString returns "" for missing keys, so this check cannot throw. Only a closed
				// feedback event gets "isComplete".
				if ("事件信息反馈".equals(obj.optString("issueType"))
						&& "结案".equals(obj.optString("issueStatus"))) {
					bundle.putBoolean("isComplete", true);
				}
				intent.putExtra("bundle", bundle);
				PendingIntent pIntent = PendingIntent.getActivity(
						context, intentId, intent, PendingIntent.FLAG_IMMUTABLE);
				intentId++;
				isIssue = true;
				// An issueType or issueStatus value not listed here posts nothing, although
				// intentId has already advanced.
				if (obj.getString("issueType").equals("待办事项提醒")) {
					sendNotification(context, "您有一条新的待办事件", pIntent);
				} else if (obj.getString("issueType").equals("重大事项提醒")) {
					sendNotification(context, "您有一条重大/紧急待办事件", pIntent);
				} else if (obj.getString("issueType").equals("事件信息反馈")) {
					if (obj.getString("issueStatus").equals("结案")) {
						sendNotification(context, "您有一条事件被结案", pIntent);
					} else if (obj.getString("issueStatus").equals("回退")) {
						sendNotification(context, "您有一条事件被回退", pIntent);
					}
				} else if (obj.getString("issueType").equals(
						"事件处理")) {
					if (obj.getString("issueStatus").equals("事件督办")) {
						sendNotification(context, "您有事件被督办", pIntent);
					} else if (obj.getString("issueStatus").equals("批示")) {
						sendNotification(context, "您有事件被批示", pIntent);
					} else if (obj.getString("issueStatus").equals("加急")) {
						sendNotification(context, "您有事件被加急", pIntent);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendNotification(Context context,String show,PendingIntent pIntent){
		mBuilder.setContentIntent(pIntent);
		mBuilder.setContentText(show);
		if (isIssue) {
			// The pre-increment starts at 0 from the initial -1, so ids run 0, 1, 2 until
			// requestList resets them.
			nm.notify("issue", ++Issue_ID, mBuilder.build());
		} else {
			nm.notify("message", ++Msg_ID, mBuilder.build());
		}
		mSharedPreferences = context.getSharedPreferences(
				"phoneNumber", Context.MODE_PRIVATE);
		String phoneNumber = mSharedPreferences.getString(
				"phoneNumber", null);
		// The SMS goes out only when the trimmed stored number is exactly 11 characters. The
		// sent-status PendingIntent wraps an empty intent.
		if (phoneNumber != null && phoneNumber.trim().length() == 11) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
			smsManager.sendTextMessage(phoneNumber, null, show,
					pendingIntent, null);
		}
	
	}
}
