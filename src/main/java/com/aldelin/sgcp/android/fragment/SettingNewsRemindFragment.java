/*
 * Settings screen for message reminders: two switches store "isReceiveMsg" and
 * "isReceiveMsgAllDay" in the "msgPushSetting" preferences, and a reminder time range is stored as
 * "ReceiveMsgTime". Every stored change is followed by sendBroadcase, so a receiver of
 * "com.sgcp.change.pushmsg" can reload the settings. When all-day reminding is off, the time-range
 * row is shown. Tapping that row opens a popup with two NumberPickers whose indexes point into
 * strs. The popup's OK and cancel buttons, like the screen rows, are handled by this fragment's
 * onClick.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.widget.SlideSwitchView;
import com.aldelin.sgcp.widget.datepicker.NumberPicker;

/**
 * 消息提醒Fragment
 */
public class SettingNewsRemindFragment extends Fragment implements
		android.view.View.OnClickListener {
	private SharedPreferences mSharedPreferences;
	private RelativeLayout insertPhone_layout, specifyRemind_layout,
			remindAllDay_layout;
	private PopupWindow popu;
	private View mCreateView;
	private TextView remindTime;

	/**
	 * Hour labels whose array index equals the hour, so picker values 0..23 map straight to text.
	 * For example, start 8 and end 22 become "08:00-22:00", the same form as the stored default.
	 */
	final String[] strs = { "00:00", "01:00", "02:00", "03:00", "04:00",
			"05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
			"12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
			"19:00", "20:00", "21:00", "22:00", "23:00" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// setHasOptionsMenu above is needed for onOptionsItemSelected to receive the home (up)
		// item.
		mSharedPreferences = getActivity().getSharedPreferences("msgPushSetting", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCreateView = inflater.inflate(R.layout.fragment_msgremind_layout,
				container, false);
		// initView looks up views through mCreateView, so it must run after the inflate.
		initView();
		return mCreateView;
	}

	private void initView() {
		SlideSwitchView isPushMsg = (SlideSwitchView) mCreateView
				.findViewById(R.id.is_receive_msg);// 是否接收事件消息
		SlideSwitchView isPushMsgAllDay = (SlideSwitchView) mCreateView
				.findViewById(R.id.receive_all_day);// 是否全天提醒
		remindAllDay_layout = (RelativeLayout) mCreateView
				.findViewById(R.id.remind_all_day);// 全天时无分割线布局
		specifyRemind_layout = (RelativeLayout) mCreateView
				.findViewById(R.id.setting_remind_time);// 选择时段进行提醒
		insertPhone_layout = (RelativeLayout) mCreateView
				.findViewById(R.id.setting_phone_number);// 备份手机
		remindTime = (TextView) mCreateView.findViewById(R.id.remind_time);

		insertPhone_layout.setOnClickListener(this);
		specifyRemind_layout.setOnClickListener(this);

		// Both listeners are registered before the stored state is applied to the switches further
		// down.
		isPushMsg.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
			@Override
			public void onSwitchChange(SlideSwitchView switchView,
					boolean isChecked) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				if (isChecked) {
					editor.putBoolean("isReceiveMsg", true);
				} else {
					editor.putBoolean("isReceiveMsg", false);
				}
				editor.commit();
				sendBroadcase();
			}
		});
		isPushMsgAllDay.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
			@Override
			public void onSwitchChange(SlideSwitchView switchView,
					boolean isChecked) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				if (isChecked) {
					remindAllDay_layout
							.setBackgroundResource(R.drawable.setting_item_selector);

					// Hiding the range row in all-day mode means the time picker cannot be opened
					// until all-day is switched off.
					specifyRemind_layout.setVisibility(View.GONE);
					editor.putBoolean("isReceiveMsgAllDay", true);
				} else {
					remindAllDay_layout
							.setBackgroundResource(R.drawable.setting_item_selector_up);
					specifyRemind_layout.setVisibility(View.VISIBLE);
					editor.putBoolean("isReceiveMsgAllDay", false);
					// If no range is stored yet, the default "08:00-22:00" is committed first, so
					// the getString below never returns its null fallback.
					if (!mSharedPreferences.contains("ReceiveMsgTime")) {
						editor.putString("ReceiveMsgTime", "08:00-22:00");
						editor.commit();
					}
					remindTime.setText(mSharedPreferences.getString(
							"ReceiveMsgTime", null));
				}
				editor.commit();
				sendBroadcase();
			}
		});

		// When nothing is stored, both switches default to on, so a fresh install receives
		// messages all day.
		isPushMsg.setChecked(mSharedPreferences.getBoolean("isReceiveMsg", true));
		isPushMsgAllDay.setChecked(mSharedPreferences.getBoolean(
				"isReceiveMsgAllDay", true));
		// Matches the unchecked branch of the all-day listener, so the range row and its text are
		// correct on first display as well.
		if (!mSharedPreferences.getBoolean("isReceiveMsgAllDay", true)) {
			specifyRemind_layout.setVisibility(View.VISIBLE);
			if (!mSharedPreferences.contains("ReceiveMsgTime")) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString("ReceiveMsgTime", "08:00-22:00");
				editor.commit();
			}
			remindTime
					.setText(mSharedPreferences.getString("ReceiveMsgTime", null));
		}
	}

	private void sendBroadcase() {
		Intent intent = new Intent();
		intent.setAction("com.sgcp.change.pushmsg");
		// Setting the package limits delivery of the broadcast to receivers in this app.
		intent.setPackage(getActivity().getPackageName());
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = ((ActionBarActivity) getActivity())
				.getSupportActionBar();
		actionBar.setTitle("提醒设置");
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Handles the screen rows and also the popup buttons, because init registers this fragment as
	 * their listener.
	 */
	@Override
	public void onClick(View v) {
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.setting_phone_number:
			// Replaces the whole activity content; addToBackStack lets back or the home item
			// return to this screen.
			fragmentTransaction.replace(android.R.id.content,
					new InsertPhoneNumberFragment());
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.setting_remind_time:
			showTimePicker();
			break;

		case R.id.popu_cancel:
			if (popu != null && popu.isShowing()) {
				popu.dismiss();
			}
			break;
		case R.id.popu_ok:
			// start and end are only assigned in init, so this branch relies on the popup having
			// been shown first. The end must be strictly later: 8 to 22 is accepted, while 22 to 8
			// or 8 to 8 shows the tip and keeps the popup open.
			if (start.getValue() < end.getValue()) {
				String str = strs[start.getValue()] + "-"
						+ strs[end.getValue()];
				remindTime.setText(str);
				popu.dismiss();
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString("ReceiveMsgTime", str);
				editor.commit();
				sendBroadcase();
			} else {
				Utils.showTip("截止时间要大于开始时间!", false);
			}
			break;
		default:
			break;
		}
	}

	private void showTimePicker() {
		View popuView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popu_picker_time, null);
		init(popuView);
		popu = new PopupWindow(popuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable, together with outside-touchable and focusable, lets a tap outside
		// the popup or the back key dismiss it.
		popu.setBackgroundDrawable(new BitmapDrawable());
		popu.setOutsideTouchable(true);
		popu.setFocusable(true);
		popu.showAtLocation(specifyRemind_layout, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Replaced each time showTimePicker builds a new popup, so they always refer to the currently
	 * shown pickers.
	 */
	private NumberPicker start, end;

	private void init(View v) {
		start = (NumberPicker) v.findViewById(R.id.start_numberPicker);
		end = (NumberPicker) v.findViewById(R.id.end_numberPicker);
		// Max is set before setDisplayedValues so the 24 labels match the 0..23 range.
		start.setMaxValue(strs.length - 1);
		start.setMinValue(0);
		start.setFocusable(true);
		start.setFocusableInTouchMode(true);
		start.setDisplayedValues(strs);
		end.setMaxValue(strs.length - 1);
		end.setMinValue(0);
		end.setFocusable(true);
		end.setFocusableInTouchMode(true);
		end.setDisplayedValues(strs);
		TextView cancel = (TextView) v.findViewById(R.id.popu_cancel);
		TextView ok = (TextView) v.findViewById(R.id.popu_ok);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
		// Returns true for every item, so items other than home are also reported as handled.
		return true;
	}

}
