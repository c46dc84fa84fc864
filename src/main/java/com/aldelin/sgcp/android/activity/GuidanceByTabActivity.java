/*
 * Runs the tabbed home screen. onCreate fills a custom action bar, puts the tab fragment in
 * content_frame, asks the server for an app update, starts listening for screen on and off
 * broadcasts, and restarts the message polling service. An update is downloaded and installed only
 * when its package name and signatures match the installed app. On each resume the activity either
 * runs an iNode login check or requests messages directly, depending on
 * CommonVariable.versionType. A handler loop reads the screen flag and whether the app is in the
 * foreground, and uses them to re-register a repeating alarm.
 */
package com.aldelin.sgcp.android.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dravaria.link.IESException;
import com.dravaria.link.IESSDK;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.NewHomeTabFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.service.LocationService;
import com.aldelin.sgcp.android.service.messagePolling.DzForegroundService;
import com.aldelin.sgcp.android.service.messagePolling.PollingUtils;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.DownloadTask;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.URLManager;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class GuidanceByTabActivity extends GridActivity implements
		View.OnClickListener {

	/**
	 * This is an instance field, so each new activity object starts at 0 and onCreate raises it to
	 * 1.
	 */
	private int intoCount = 0;
	/**
	 * This static reference is set in onCreate and cleared in onDestroy. Other classes can reach
	 * the running activity through it while it is alive.
	 */
	public static GuidanceByTabActivity instance = null;
	private View mActionView;

	public static final int REQUEST_CODE_CAMERA_WITH_DATA = 501;

	/**
	 * Message code for the handler loop below, which posts this same code to itself.
	 */
	public static final int MSG_GPS = 0xD5D;// GPS
	/**
	 * Converts seconds to milliseconds. For example, a server timeInterval of "60" becomes a
	 * delayTime of 60000.
	 */
	public static final int MS_SECOND = 1000;
	private boolean isGpsOpen = false;
	/**
	 * Alarm used by the GPS handler. onDestroy cancels pi only when am is not null.
	 */
	private AlarmManager am;
	private PendingIntent pi;
	/**
	 * Milliseconds counted while the app is not on top or the screen is off. It resets to 0
	 * whenever both are true again.
	 */
	private int durationTime = 0;
	private boolean isSleep = false;
	/**
	 * On each tick the handler updates durationTime and then may re-register the repeating alarm
	 * from the current time with a period of delayTime. The first branch runs when not sleeping
	 * and more than one interval has built up. With delayTime 30000, two background ticks give
	 * 60000 > 30000, so isSleep becomes true. The else branch then runs on the next tick whenever
	 * isSleep is set, and clears it.
	 */
	private Handler mGPSHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GPS) {
				boolean isTop = isTopActivity();
				if (isTop && isScreenOn) {
					durationTime = 0;
				} else {
					durationTime += CommonVariable.delayTime;
				}
				if (!isSleep && durationTime > CommonVariable.delayTime) {
					isSleep = true;
					am.cancel(pi);
					am.setRepeating(AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis(),
							CommonVariable.delayTime, pi);
				} else if (isSleep) {
					isSleep = false;
					am.cancel(pi);
					am.setRepeating(AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis(),
							CommonVariable.delayTime, pi);
				}
				// The handler posts the next tick itself, so the loop keeps running until
				// onDestroy removes the pending MSG_GPS messages.
				mGPSHandle.sendEmptyMessageDelayed(MSG_GPS,
						CommonVariable.delayTime);
			}
		}
	};
	// 设备屏幕是否打开，默认为开
	private boolean isScreenOn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigning instance only after super.onCreate means the static reference points at an
		// activity whose base setup has finished.
		instance = this;
		intoCount++;
		initActionBar();
		setHomePage();
		// Sends CommonVariable.versionType to the update endpoint named by the action_update_app
		// string.
		checkForUpdate(getString(R.string.action_update_app),
				CommonVariable.versionType);
		registerScreenReciver();
		// 启动轮询服务
		PollingUtils.stopPollingService(GuidanceByTabActivity.this,
				DzForegroundService.class);
		// Stopping before starting leaves a single polling schedule for DzForegroundService, even
		// when the activity is created again. The value 15 is the interval argument that
		// PollingUtils receives.
		PollingUtils.startPollingService(GuidanceByTabActivity.this, 15,
				DzForegroundService.class);
	}

	// 注册广播接收者
	private void registerScreenReciver() {

		// Registers for both screen broadcasts in one receiver. onDestroy unregisters it, so the
		// registration and the removal stay paired.
		final IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenReceiver, intentFilter);

	}

	private void initActionBar() {
		// The title set here goes through setTitle(String), which writes into the custom view just
		// returned.
		mActionView = setActionBarLayout(R.layout.activity_guidance_actionbar);
		mActionView.findViewById(R.id.guidance_icon).setOnClickListener(
				this);
		mActionView.findViewById(R.id.guidance_set).setOnClickListener(this);
		setTitle(getResources().getString(R.string.home));
	}

	/**
	 * Replaces the default action bar content with the custom layout: the default title is blanked
	 * and the home icon is hidden. It returns null when there is no support action bar.
	 */
	private View setActionBarLayout(int layoutId) {
		View v = null;
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflator.inflate(layoutId, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.FILL_PARENT);
			actionBar.setCustomView(v, layout);
		}
		return v;
	}

	/**
	 * Overloads Activity.setTitle rather than overriding it, so only calls that pass a String come
	 * here. It needs mActionView, which initActionBar sets.
	 */
	public void setTitle(String title) {
		((TextView) mActionView.findViewById(R.id.guidance_title))
				.setText(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calling equals on versionType means it must not be null. "cdma" selects the iNode login
		// check; any other value requests messages directly.
		if (CommonVariable.versionType.equals("cdma")) {
			validInodeLogin();
		} else {
			Utils.requestMsgInfo(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the location_info preferences, where the GPS request stores longitude, latitude
		// and allow. The receiver is then unregistered and the GPS loop stopped.
		if (am != null) {
			am.cancel(pi);
		}
		SharedPreferences preferences = getSharedPreferences("location_info",
				MODE_PRIVATE);
		preferences.edit().clear().commit();
		super.onDestroy();
		unregisterReceiver(mScreenReceiver);
		mGPSHandle.removeMessages(MSG_GPS);
		instance = null;
	}

	public void setHomePage() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Uses replace, so any fragment already in content_frame is swapped for a new tab
		// fragment.
		fragmentManager
				.beginTransaction()
				.replace(R.id.content_frame, new NewHomeTabFragment()).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guidance_icon:
			if (mContentLayout.isDrawerOpen(Gravity.START)) {
				mContentLayout.closeDrawer(Gravity.START);
			} else {
				mContentLayout.openDrawer(Gravity.START);
			}
			break;
		case R.id.guidance_set:
			Intent it = new Intent(GuidanceByTabActivity.this,
					SettingActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and opens a confirm dialog instead of leaving the screen.
		// Confirming stops polling and finishes this activity and, if it is still alive,
		// LoginActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			final BaseDialog.Builder mDialog = new BaseDialog.Builder(this);
			mDialog.setTitle(getString(R.string.system_tip))
					.setMessage(getString(R.string.exit_tip))
					.addPositiveButton(
							new BaseDialog.Builder.OnDialogButtonClickListener() {

								@Override
								public boolean onDialogButtonClick(View source) {
									PollingUtils.stopPollingService(
											GuidanceByTabActivity.this,
											DzForegroundService.class);
									finish();
									if (LoginActivity.instance != null) {
										LoginActivity.instance.finish();
									}
									return true;
								}
							})
					.addNegativeButton(
							new BaseDialog.Builder.OnDialogButtonClickListener() {

								@Override
								public boolean onDialogButtonClick(View source) {
									mDialog.dismiss();
									return false;
								}
							}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request code 123 closes this activity and LoginActivity, whatever the
		// resultCode.
		if (requestCode == 123) {
			finish();
			if (LoginActivity.instance != null) {
				LoginActivity.instance.finish();
			}
		}

	}

	/**
	 * Asks the server whether location collection is allowed and at what interval. The reply is
	 * parsed as a map of strings. timeInterval, in seconds, becomes delayTime; allow is stored as
	 * given, and the saved coordinates are reset to empty. When allow parses as true,
	 * LocationService starts with the interval and the current user name.
	 */
	private void openGps() {

		HttpSender httpSender = new HttpSender(GuidanceByTabActivity.this,
				HttpFactory.getInstance().getHttpClient(),
				getString(R.string.action_is_gps_location), null, false, null,
				false, false, new HttpCallback() {

					@Override
					public void onReceive(String result, int... tag) {
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new GsonBuilder().create();
							Map<String, String> response = gson
									.fromJson(
											result,
											new TypeToken<Map<String, String>>() {
											}.getType());
							if (response != null
									&& response.get("timeInterval") != null) {
								CommonVariable.delayTime = Integer
										.parseInt(response.get("timeInterval")) * MS_SECOND;
							}
							SharedPreferences preferences = getSharedPreferences(
									"location_info", MODE_PRIVATE);
							SharedPreferences.Editor edit = preferences.edit();
							edit.putString("longitude", "");
							edit.putString("latitude", "");
							edit.putString("allow", response.get("allow"));
							edit.commit();
							if (Boolean.parseBoolean(response.get("allow"))) {
								// 开启gps采集服务
								Intent intent = new Intent();
								intent.setClass(GuidanceByTabActivity.this,
										LocationService.class);
								intent.putExtra("intervalTime",
										response.get("timeInterval"));
								intent.putExtra("userName",
										CommonVariable.currentUser.getUserName());
								startService(intent);
							}
						}

					}

					@Override
					public void onFail(String result, int... tag) {
						// A failed request only shows a tip. The stored location settings and
						// delayTime are left as they were.
						Utils.showTip(
								GuidanceByTabActivity.this
										.getString(R.string.location_fail),
								false);
					}
				}, 0);
		HttpFactory.getInstance().execRequest(httpSender);
	}

	@SuppressWarnings("unchecked")
	private void checkForUpdate(String action, final String updateVersionType) {

		// An empty action string skips the update check entirely, so no request is sent.
		if (TextUtils.isEmpty(action)) {
			return;
		}

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("versionType", updateVersionType));
		HttpSender httpSender = new HttpSender(
				GuidanceByTabActivity.this, HttpFactory.getInstance()
						.getHttpClient(), action, params,
				null,
				false,
				true,
				new HttpCallback() {
					@Override
					public void onReceive(String result, int... tag) {
						try {
							// A reply without the text "url" is treated as "no update".
							if (result == null || result.equals("")
									|| result.indexOf("url") < 0) {
								return;
							}

							JSONObject json = new JSONObject(result);

							String fileSavedPath = json.getString("url");
							String newVersion = (String) json.get("version");
							// Utils.isReadyForUpdate decides whether the server version warrants
							// an update. Only then is the relative URL turned into a real one and
							// downloaded.
							boolean isReadyForUpdate = Utils
									.isReadyForUpdate(newVersion);
							if (isReadyForUpdate) {
								fileSavedPath = URLManager
										.getRealUrl(fileSavedPath);
								// The regex "\\\\" matches one backslash, so a path like "a\b.apk"
								// becomes "a/b.apk". The file is saved as the update_apk_name
								// string plus the version plus ".apk".
								new DownloadTask(
										fileSavedPath.replaceAll("\\\\", "/"),
										getResources().getString(
												R.string.update_apk_name)
												+ json.getString("version")
												+ ".apk") {

									@Override
									public void downloadFinished(
											String savedFilePath) {

										// A package that fails the match is logged and not
										// installed.
										if (!matchesInstalledPackage(savedFilePath)) {
											GlobalApplication.getInstance().writeErrorLogs(
													"GuidanceByTabActivity: update package does not match installed signature");
											return;
										}
										CommonUtils.installAPK(
												GuidanceByTabActivity.this,
												savedFilePath);

									}
								}.showDialog(GuidanceByTabActivity.this)
										.execute();
							}
						} catch (JSONException e) {
							// Malformed JSON is written to the error log, and no download starts.
							GlobalApplication
									.getInstance()
									.writeErrorLogs(
											GlobalApplication.getInstance()
													.fomatCrashInfo(e));
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String result, int... tag) {
						GlobalApplication.getInstance().writeErrorLogs(
								"GuidanceByTabActivity:" + result);
					}
				}, 0);
		// The update request runs through the dialog-backed factory instance, which shows progress
		// while it is in flight.
		HttpFactory.getDialogInstance(GuidanceByTabActivity.this)
				.execRequestShowProgress(httpSender);
	}

	/**
	 * Returns true only when the archive can be parsed, has at least one signature, and has this
	 * app's package name, and its signature array equals the installed one element by element, in
	 * order. A null path or a missing installed package gives false.
	 */
	private boolean matchesInstalledPackage(String apkPath) {
		if (apkPath == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Keeps isScreenOn current for the GPS handler.
	 */
	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// 屏幕关闭,将开关置为false
				isScreenOn = false;
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				// 屏幕开启,将开关置为true
				isScreenOn = true;
			}

		}
	};

	/**
	 * 判断当前应用程序处于前台
	 */
	private boolean isTopActivity() {
		// Compares the package of the top activity in the most recent task with this app's
		// package.
		boolean isTop = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (TextUtils.equals(cn.getPackageName(), this.getPackageName())) {
			isTop = true;
		}
		return isTop;
	}

	private void validInodeLogin() {
		// The iNode login is tried only when a network is active and background data is allowed.
		if (!isNetworkUnavailable()) {
			try {
				// A true result goes on to request messages. False shows a login prompt, and an
				// IESException shows its error code.
				boolean isLoginSuc = IESSDK.requestInodeLogin(this);
				if (isLoginSuc) {
					Utils.requestMsgInfo(this);
				} else {
					Toast.makeText(this, "请登录iNode系统!", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (IESException e) {
				Toast.makeText(this,
						"iNode系统验证失败，请重新操作!失败代码:" + e.getErrorCode(),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.set_network_tip))
					.setMessage(getString(R.string.network_enable_tip))
					.setPositiveButton(getString(R.string.setting),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = null;
									if (Build.VERSION.SDK_INT > 10) { // 3.0以上
										intent = new Intent(
												Settings.ACTION_WIRELESS_SETTINGS);
									} else {
										// Devices below API 11 open the wireless settings screen
										// through an explicit component, because the newer
										// settings action is used only from API 11 on.
										intent = new Intent();
										ComponentName component = new ComponentName(
												"com.android.settings",
												"com.android.settings.WirelessSettings");
										intent.setComponent(component);
										intent.setAction("android.intent.action.VIEW");
									}
									startActivity(intent);
								}
							})
					.setNegativeButton(getString(R.string.dialog_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Cancelling the network prompt closes this activity.
									finish();
								}
							}).show();
		}
	}

	// 网络不可用或后台数据被禁用时返回true
	private boolean isNetworkUnavailable() {
		ConnectivityManager conManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conManager.getActiveNetworkInfo();
		if (info == null || conManager.getBackgroundDataSetting() == false) {
			return true;
		} else {
			return false;
		}
	}

}
