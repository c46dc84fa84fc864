/*
 * Home-screen memo widget. onUpdate fills its list from MemoRemoteService and wires the list,
 * edit, photo and voice buttons to broadcasts back to this provider. onReceive turns those
 * broadcasts into MemoActivity launches, or, for UPDATE_DATA, reloads the list data, then hands
 * the intent to the parent class.
 */
package com.aldelin.sgcp.widget.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.MemoActivity;
import com.aldelin.sgcp.android.service.MemoRemoteService;

public class WidgetMemo extends AppWidgetProvider {

	public static final String UPDATE_DATA = "com.aldelin.sgcp.memolist.UPDATE_DATA";
	private static final String LISTVIEW_ACTION = "com.aldelin.sgcp.memolist.VIEW_ACTION";
	private static final String IMAGE_BTN_ACTION = "com.aldelin.sgcp.memolist.IMAGE_BTN_ACTION";
	private static final String AUDIO_BTN_ACTION = "com.aldelin.sgcp.memolist.AUDIO_BTN_ACTION";
	public static final String LISTVIEW_ACTION_EXTRA = "com.aldelin.sgcp.memolist.EXTRA_ACTION";
	public static final String MEMO_ID = "memoid";
	/** 若值为true则说明是从图片按钮跳转 */
	public static final String IS_FROM_IMAGE_BTN = "isImageBtn";
	/** 若值为true则说明是从语音按钮跳转 */
	public static final String IS_FROM_AUDIO_BTN = "isAudioBtn";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			RemoteViews remViews = new RemoteViews(context.getPackageName(),
					R.layout.appwidget_memo_layout);
			ComponentName componentName = new ComponentName(context,
					WidgetMemo.class);

			Intent intentService = new Intent(context,
					MemoRemoteService.class);
			remViews.setRemoteAdapter(R.id.appwidget_listview,
					intentService);

			Intent listIntent = new Intent();
			listIntent.setAction(LISTVIEW_ACTION);
			listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			// Every PendingIntent here uses request code 0, but their intents differ by action, so
			// they stay distinct. FLAG_UPDATE_CURRENT replaces the extras of an existing match.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remViews.setPendingIntentTemplate(R.id.appwidget_listview,
					pendingIntent);
			// The edit button reuses the list template intent, which carries no memo id, so
			// onReceive opens MemoActivity with id -2.
			remViews.setOnClickPendingIntent(R.id.appwidget_edit_btn,
					pendingIntent);
			Intent imageIntent = new Intent();
			imageIntent.setAction(IMAGE_BTN_ACTION);// 为将要发送的广播设置Action
			pendingIntent = PendingIntent.getBroadcast(context, 0, imageIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);// 为按钮注册事件使用getBroadcast
			remViews.setOnClickPendingIntent(R.id.appwidget_photo_btn,
					pendingIntent);
			Intent audioIntent = new Intent();
			audioIntent.setAction(AUDIO_BTN_ACTION);
			pendingIntent = PendingIntent.getBroadcast(context, 0, audioIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remViews.setOnClickPendingIntent(R.id.appwidget_voice_btn,
					pendingIntent);
			// The update goes to every instance through the component name, so each loop pass
			// rewrites all widgets with the same views, not only appWidgetId.
			appWidgetManager.updateAppWidget(componentName, remViews);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(LISTVIEW_ACTION)) {
			int viewIndex = intent.getIntExtra(LISTVIEW_ACTION_EXTRA, -2);
			intent = new Intent(context, MemoActivity.class);
			// A new-task flag is required because the activity is started from a receiver context,
			// not from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(MEMO_ID, viewIndex);
			context.startActivity(intent);
		}
		if (action.equals(UPDATE_DATA)) {
			ComponentName componentName = new ComponentName(context,
					WidgetMemo.class);
			// Marks the list data of every WidgetMemo instance as changed, so the rows are fetched
			// again and redrawn.
			AppWidgetManager
					.getInstance(context)
					.notifyAppWidgetViewDataChanged(
							AppWidgetManager.getInstance(context)
									.getAppWidgetIds(componentName),
							R.id.appwidget_listview);
		}
		if (action.equals(IMAGE_BTN_ACTION)) {
			intent = new Intent(context, MemoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(IS_FROM_IMAGE_BTN, true);
			context.startActivity(intent);
		}
		if (action.equals(AUDIO_BTN_ACTION)) {
			intent = new Intent(context, MemoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(IS_FROM_AUDIO_BTN, true);
			context.startActivity(intent);
		}
		// For the list, photo and voice actions the variable now holds the MemoActivity intent,
		// which has no action. System widget broadcasts such as APPWIDGET_UPDATE pass through
		// unchanged and reach onUpdate.
		super.onReceive(context, intent);
	}
}
