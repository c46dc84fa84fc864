/*
 * Lets the user change the login password. onAttach reads the stored Base64-wrapped, AES-encrypted
 * password from the "LoginActivity" preferences and decrypts it into mCurrentPwd. onCreate puts a
 * custom action bar in place, whose title and back icon pop the back stack, and onCreateView
 * builds the form and wires the confirm button. The confirm listener checks the form locally and
 * posts the change to the server. On success it stores the new password in encrypted form under
 * the same key and reopens the login screen. onAttach has to run before any click, because the
 * listener relies on the preferences and the decrypted value it sets.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.util.AESEncryptor;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 * 
 */
public class PwdUpdateFragment extends Fragment {
	/**
	 * Bound in onCreateView and read only by the confirm listener.
	 */
	private EditText mCurrentEdit, mNewEdit, mConfirmEdit;
	/**
	 * Decrypted stored password, or the empty string when decryption fails, in which case only an
	 * empty typed value could match it.
	 */
	private String mCurrentPwd;
	private AppCompatActivity mActionBarActivity;
	private SharedPreferences mSharedPreferences;
	private View mContentView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be an AppCompatActivity or this cast throws.
		mActionBarActivity = (AppCompatActivity) activity;
		mSharedPreferences = activity.getSharedPreferences(
				"LoginActivity", Context.MODE_PRIVATE);
		// A missing key yields the empty string, which then goes through decoding and decryption
		// like any stored value.
		String encodePwd = mSharedPreferences.getString("pwd_encoded",
				"");
		try {
			// Decoding runs in the reverse order of the save in onReceive: UTF-8 bytes, Base64
			// decode, String, then AES decrypt with the same key string.
			mCurrentPwd = AESEncryptor.decrypt("AES_KEY_PLACEHOLDER",
					new String(Base64.decode(encodePwd.getBytes("utf-8"),
							Base64.DEFAULT)));
		} catch (Exception e) {
			// Any failure leaves a non-null value, so the equals check in the confirm listener
			// cannot throw.
			mCurrentPwd = "";
			Debug.Log(e);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must have a support action bar, because the returned view is used below without
		// a null check.
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		TextView textView = (TextView) actionBarView
				.findViewById(R.id.moodlog_title);
		textView.setVisibility(View.VISIBLE);
		textView.setText(R.string.saft_text_password);
		// Title and back icon share one listener type, and both pop the back stack.
		textView.setOnClickListener(new ViewMenuClickListener());
		ImageView moodlog_cancle = (ImageView) actionBarView
				.findViewById(R.id.moodlog_addId);
		moodlog_cancle.setImageResource(R.drawable.cancel);
		// The add and search icons are hidden, leaving only title and back active.
		moodlog_cancle.setVisibility(View.GONE);
		ImageView moodlog_submit = (ImageView) actionBarView
				.findViewById(R.id.moodlog_searchId);
		moodlog_submit.setVisibility(View.GONE);

		Spinner spinner = (Spinner) actionBarView
				.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		ImageView moodlog_icon = (ImageView) actionBarView
				.findViewById(R.id.moodlog_icon);
		moodlog_icon.setImageResource(R.drawable.icon_back);
		moodlog_icon.setOnClickListener(new ViewMenuClickListener());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On restore, a view this instance built earlier is returned without finding or wiring
		// the fields again.
		if (savedInstanceState != null && mContentView != null) {
			return mContentView;
		}

		// Not attached here; the fragment manager adds it to the container.
		mContentView = inflater.inflate(R.layout.fragment_update_pwd_layout,
				container, false);
		mCurrentEdit = (EditText) mContentView
				.findViewById(R.id.update_pwd_current);
		mNewEdit = (EditText) mContentView.findViewById(R.id.update_pwd_new);
		mConfirmEdit = (EditText) mContentView
				.findViewById(R.id.update_pwd_confirm);
		mContentView.findViewById(R.id.update_confirm).setOnClickListener(
				onClick);

		return mContentView;
	}

	/**
	 * Checks run in a fixed order and the first failure stops with an error or tip: each field
	 * filled, current matches the stored value, new length 6 to 16, new equals confirm, new
	 * differs from current.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			String currentPwd = mCurrentEdit.getText().toString();
			if (!Utils.validateString(currentPwd)) {
				mCurrentEdit.requestFocus();
				mCurrentEdit
						.setError(getString(R.string.input_current_password));
				return;
			}

			final String newPwd = mNewEdit.getText().toString();
			if (!Utils.validateString(newPwd)) {
				mNewEdit.setError(getString(R.string.input_new_password));
				mNewEdit.requestFocus();
				return;
			}

			String confirmPwd = mConfirmEdit.getText().toString();
			if (!Utils.validateString(confirmPwd)) {
				mConfirmEdit.setError(getString(R.string.input_confirm_password));
				mConfirmEdit.requestFocus();
				return;
			}

			// Compared against the locally decrypted value, not against the server.
			if (!mCurrentPwd.equals(currentPwd)) {
				Utils.showTip(getString(R.string.current_password_mistake),
						false);
				mCurrentEdit.requestFocus();
				return;
			}

			// Both bounds are inclusive, so "abc12" (5) is rejected and a 16-character password
			// passes.
			if (newPwd.length() < 6 || newPwd.length() > 16) {
				Utils.showTip(R.string.error_invalid_password, false);
				mNewEdit.requestFocus();
				return;
			}

			if (!newPwd.equals(confirmPwd)) {
				Utils.showTip(
						getString(R.string.old_new_passwords_donot_match),
						false);
				return;
			}

			// Reached only after the current password matched, so this rejects reusing it as the
			// new one.
			if (newPwd.equals(currentPwd)) {
				Utils.showTip(
						getString(R.string.new_password_isnot_same_current_passworg),
						false);
				return;
			}
			// The key "currentPassword" carries the new password and "validatePassword" the
			// confirmation.
			Map<String, String> params = new HashMap<String, String>();
			params.put("oldPassword", currentPwd);
			params.put("currentPassword", newPwd);
			params.put("validatePassword", confirmPwd);
			HttpSender httpSender = new HttpSender(mActionBarActivity,
					HttpFactory.getInstance().getHttpClient(),
					mActionBarActivity.getString(R.string.action_login_pwd),
					HttpUtils.constructParameter(params), false, null, false,
					true, new HttpCallback() {
						@Override
						public void onReceive(String result, int... tags) {
							Utils.showTip("密码修改成功,请重新登录", false);
							// The new password is saved in the same format onAttach decodes: AES
							// encrypt, UTF-8 bytes, Base64.
							SharedPreferences.Editor editor = mSharedPreferences.edit();

							try {
								// 修改SharedPreferences中加密的密码
								editor.putString("pwd_encoded",
										Base64.encodeToString(
												AESEncryptor.encrypt(
														"AES_KEY_PLACEHOLDER",
														newPwd).getBytes("utf-8"),
												Base64.DEFAULT));
								// commit writes synchronously, so the value is stored before the
								// login screen starts.
								editor.commit();
							} catch (UnsupportedEncodingException e) {
								Debug.Log(e);
							} catch (Exception e) {
								// On any encoding or encryption failure the old stored value is
								// left in place, but the login screen still opens.
								Debug.Log(e);
							}

							Intent intent = new Intent(mActionBarActivity,
									LoginActivity.class);
							// CLEAR_TOP removes activities above an existing LoginActivity in the
							// task.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}

						@Override
						public void onFail(String result, int... tags) {
							// Failure is only logged, and the user sees no tip.
							Debug.Log(result);
						}
					}, null);
			HttpFactory.getInstance().execRequest(httpSender);

		}
	};

	private class ViewMenuClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Ids other than title and back icon are ignored.
			switch (v.getId()) {
			case R.id.moodlog_title:
			case R.id.moodlog_icon: {
				// 返回按钮；
				mActionBarActivity.getSupportFragmentManager().popBackStack();
			}
				break;
			}

		}
	}

	/**
	 * 设置actionbar的view
	 */
	private View setActionBarLayout(int mCustomNav) {
		// Returns null when the activity has no support action bar.
		ActionBar actionBar = mActionBarActivity.getSupportActionBar();
		View v = null;
		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; setCustomView supplies the layout parameters.
			v = inflator.inflate(mCustomNav, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);

		}
		return v;
	}
}
