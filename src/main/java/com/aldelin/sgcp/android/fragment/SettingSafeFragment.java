/*
 * Security settings screen with a gesture-lock toggle, a gesture setup row and a text-password
 * row. The toggle state is kept in the "LoginActivity" SharedPreferences under "haveLock".
 * initView reads it to set the check view and the row colour, and onChecked writes it back and
 * recolours the row. Tapping the gesture row opens LockSetupActivity, and tapping the password row
 * pushes PwdUpdateFragment onto the back stack. The action bar's title or back icon pops this
 * fragment. The custom action bar is rebuilt on each onResume from the activity stored in
 * onAttach.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LockSetupActivity;
import com.aldelin.sgcp.widget.SettingCheckView;

/**
 * Suppresses the lint check on view casts such as the SettingCheckView lookup in initView.
 */
@SuppressLint("WrongViewCast")
public class SettingSafeFragment extends Fragment implements View.OnClickListener, SettingCheckView.OnCheckListener {

	private View mCreateView;
	private TextView mGestureTextView;
	private SettingCheckView mGestureCheckView;
	private AppCompatActivity mActionBarActivity;
	private TextView mPasswordTextView;
	/**
	 * Opened in initView; onChecked writes to the same file, so the toggle survives leaving the
	 * screen.
	 */
	private SharedPreferences mSharedPreferences;
	private TextView titleTextView;
	private Spinner spinner;
	private ImageView moodlogCancleImage, moodlogIconImage,
			moodlogSubmitImage;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not an AppCompatActivity fails this cast.
		mActionBarActivity = (AppCompatActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent passed, the layout params declared on the XML root are not applied.
		mCreateView = inflater.inflate(R.layout.fragment_setting_safe, null);
		initView();
		return mCreateView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on each resume because other screens install their own custom action bar view.
		initActionBar();
	}
	private void initActionBar() {
		
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		titleTextView = (TextView) actionBarView.findViewById(R.id.moodlog_title);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.setting_common_saft);
		titleTextView.setOnClickListener(this);
		moodlogCancleImage = (ImageView) actionBarView.findViewById(R.id.moodlog_addId);
		moodlogCancleImage.setImageResource(R.drawable.cancel);
		moodlogCancleImage.setVisibility(View.GONE);
		moodlogSubmitImage = (ImageView) actionBarView.findViewById(R.id.moodlog_searchId);
		moodlogSubmitImage.setVisibility(View.GONE);
		spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		moodlogIconImage = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
		moodlogIconImage.setImageResource(R.drawable.icon_back);
		moodlogIconImage.setOnClickListener(this);
	}
	private void initView() {
		mGestureCheckView = (SettingCheckView) mCreateView
				.findViewById(R.id.setting_safe_gesture_check);
		mGestureTextView = (TextView) mCreateView
				.findViewById(R.id.setting_safe_gesture_password);
		mPasswordTextView = (TextView) mCreateView
				.findViewById(R.id.setting_safe_text_password);
		mGestureCheckView.setOnCheckEvent(this);
		mGestureTextView.setOnClickListener(this);
		mPasswordTextView.setOnClickListener(this);
		mSharedPreferences =getActivity().getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
		// With no saved key both reads default to false, so the toggle starts unchecked and the
		// gesture row gray.
		mGestureCheckView.setChecked(mSharedPreferences.getBoolean("haveLock", false));
		setGuestureTextViewEnabledState(mSharedPreferences
				.getBoolean("haveLock", false));
	}

	@Override
	public void onChecked(View view, Boolean isCheck) {
		mGestureTextView.setEnabled(isCheck);
		setGuestureTextViewEnabledState(isCheck);
		// commit writes the preference synchronously before returning.
		mSharedPreferences.edit().putBoolean("haveLock", isCheck).commit();
	}

	/**
	 * Only the text colour changes here: black when the lock is on, gray when off.
	 */
	private void setGuestureTextViewEnabledState(Boolean isCheck) {
		if (isCheck) {
			mGestureTextView.setTextColor(getResources().getColor(
					R.color.Black));
		} else {
			mGestureTextView.setTextColor(getResources().getColor(
					R.color.Gray));
		}
	}
	/**
	 * Clears the default title, hides home and installs the inflated layout to fill the bar.
	 * Returns the inflated view, or null when the activity has no support action bar.
	 */
	private View setActionBarLayout(int layoutId) {

		View v = null;
		ActionBar actionBar = mActionBarActivity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) getActivity()
					.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
			v = inflator.inflate(layoutId, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.FILL_PARENT);
			actionBar.setCustomView(v, layout);
		}
		return v;
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.moodlog_icon:
		case R.id.moodlog_title:
			// Popping the back stack returns to the fragment that pushed this one, instead of
			// closing the activity.
			mActionBarActivity.getSupportFragmentManager().popBackStack();
			break;
		case R.id.setting_safe_gesture_password:
			Intent it = new Intent(getActivity(), LockSetupActivity.class);
			getActivity().startActivity(it);
			break;
		case R.id.setting_safe_text_password:
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment updatePwd = new PwdUpdateFragment();
			// Added to the back stack so Back returns to this screen.
			fragmentTransaction.replace(R.id.content_frame, updatePwd);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		}
	}
}
