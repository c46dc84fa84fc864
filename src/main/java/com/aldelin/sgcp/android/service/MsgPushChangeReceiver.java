/*
 * Starts or stops MessageService from the user's saved push settings whenever the
 * "com.sgcp.change.pushmsg" action arrives. Push switched off stops it, all-day push starts it,
 * and otherwise the current hour is checked against a saved hour window.
 */
package com.aldelin.sgcp.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.aldelin.sgcp.util.Debug;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgPushChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.sgcp.change.pushmsg")) {
			SharedPreferences sp = context.getSharedPreferences("msgPushSetting", Context.MODE_PRIVATE);
			if (sp.getBoolean("isReceiveMsg", true)) {
				if (sp.getBoolean("isReceiveMsgAllDay", true)) {
					context.startService(new Intent(context, MessageService.class));
					Debug.Log("消息全天推送开启");
				} else {
					try {
						// Expects a value such as "22:00-06:00", of which only the hours before
						// each colon are used; a missing value throws and is caught, leaving the
						// service as it was.
						String[] str = sp.getString("ReceiveMsgTime", null).split("-");
						int startTime = Integer.valueOf(str[0].substring(0, str[0].indexOf(":")));
						int endTime = Integer.valueOf(str[1].substring(0, str[1].indexOf(":")));
						SimpleDateFormat sd = new SimpleDateFormat("HH");
						int curTime = Integer.valueOf(sd.format(new Date()));
						// Bounds are inclusive whole hours; when start exceeds end the window
						// wraps past midnight, so 22-6 includes hours 23 and 5 but not 12, while
						// 8-18 still includes 18:59.
						if (startTime <= endTime ? (curTime >= startTime && curTime <= endTime)
								: (curTime >= startTime || curTime <= endTime)) {
							context.startService(new Intent(context, MessageService.class));
						} else {
							context.stopService(new Intent(context, MessageService.class));
						}
						Debug.Log("消息推送时间段:startTime:" + startTime + " endTime:" + endTime + " curTime:" + curTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				context.stopService(new Intent(context, MessageService.class));
				Debug.Log("消息推送关闭");
			}
		}
	}
}
