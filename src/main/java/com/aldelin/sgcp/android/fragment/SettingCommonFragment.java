/*
 * Settings screen that shows the installed version name and the current user's name and
 * organization. Its rows either open other fragments in the host's content area, run an update
 * check, or ask to confirm a logout. Each onResume installs a custom action bar view and starts a
 * background thread. That thread fetches the user over HTTP, stores it in
 * CommonVariable.currentUser, and posts to a main-thread Handler that fills the name and
 * organization views. Password navigation, its label and logout behave differently when
 * CommonVariable.versionType is "cmcc" or "cdma". onAttach must run before onResume, because the
 * action bar comes from the activity stored there.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.android.service.messagePolling.DzForegroundService;
import com.aldelin.sgcp.android.service.messagePolling.PollingUtils;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.DownloadTask;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.URLManager;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves every clickable row and the action bar controls, and onClick dispatches on
 * the view id.
 */
public class SettingCommonFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout; initView and the version lookup search inside it, so it must be
	 * set before either runs.
	 */
	private View mCreateView;
	/**
	 * Host activity kept from onAttach so the support action bar can be reached; a host that is
	 * not an AppCompatActivity fails the cast there.
	 */
	private AppCompatActivity mActionBarActivity;
	private RelativeLayout settingBasicSafeLayout,userInfoLayout;
	private TextView mUpdateUserLoginPwdView, titleTextView,mNameView,mOrgView;
	private Spinner spinner;
	/**
	 * Action bar controls are looked up again on every resume, because a fresh custom view is
	 * inflated each time.
	 */
	private ImageView moodlogCancleImage, moodlogIconImage,
			moodlogSubmitImage;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActionBarActivity = (AppCompatActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent passed, the layout params declared on the XML root are not applied.
		mCreateView = inflater.inflate(R.layout.fragment_setting, null);
		initView();
		try {
			TextView curVersionName = (TextView)mCreateView.findViewById(R.id.versionNameId);
			// The version name comes from the package manager; if the lookup throws, the text view
			// keeps its layout default.
			String version = GlobalApplication.getInstance().getPackageManager().getPackageInfo(GlobalApplication.getInstance().getPackageName(), 0).versionName;
			curVersionName.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mCreateView;
	}

	private void initView() {
		settingBasicSafeLayout = (RelativeLayout)mCreateView.findViewById(R.id.setting_basic_safe);
		mUpdateUserLoginPwdView = (TextView) mCreateView.findViewById(R.id.update_userLoginPwdId);
		// Only "cmcc" and "cdma" change the password row label; any other value leaves the layout
		// text.
		if (CommonVariable.versionType.equals("cmcc")) {
			mUpdateUserLoginPwdView.setText(R.string.setting_common_saft_summary);
		} else if (CommonVariable.versionType.equals("cdma")) {
			mUpdateUserLoginPwdView.setText(R.string.saft_text_password);
		}
		settingBasicSafeLayout.setOnClickListener(this);
		mCreateView.findViewById(R.id.setting_other_about).setOnClickListener(this);
		mCreateView.findViewById(R.id.setting_other_checkupdate).setOnClickListener(this);
		mCreateView.findViewById(R.id.setting_logout).setOnClickListener(this);
		userInfoLayout = (RelativeLayout)mCreateView.findViewById(R.id.userinfo_relative);
		mNameView = (TextView)mCreateView.findViewById(R.id.setting_info_name);
		mOrgView = (TextView)mCreateView.findViewById(R.id.setting_info_org);
		userInfoLayout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding the action bar and refetching the user on each resume also refreshes both
		// after returning from a pushed fragment.
		initActionBar();
		new Thread(networkTask).start();
	}
	private void initActionBar() {
		
		// The shared action bar layout holds title, add, search, spinner and icon views; this
		// screen shows only the title and the back icon.
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		titleTextView = (TextView) actionBarView.findViewById(R.id.moodlog_title);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.setting);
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
	/**
	 * Clears the default title, hides home, enables custom display and installs the inflated
	 * layout to fill the bar. Returns the inflated view, or null when the activity has no support
	 * action bar.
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
		// The transaction is begun for every click; cases that do not navigate never commit it.
		FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.moodlog_icon:
		case R.id.moodlog_title:
			// Both the back icon and the title close the whole host activity rather than popping a
			// fragment.
			getActivity().finish();
			break;
		case R.id.userinfo_relative:
			// Added to the back stack so Back returns here, which runs onResume again and restores
			// this action bar.
			fragmentTransaction.replace(R.id.content_frame, new UpdateUserInfoFragment());
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.setting_basic_safe:
			if (CommonVariable.versionType.equals("cmcc")) {
				fragmentTransaction.replace(R.id.content_frame, new SettingSafeFragment());
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			} else if (CommonVariable.versionType.equals("cdma")){
				// For "cdma" the password screen replaces the activity's root content view, not
				// content_frame.
				fragmentTransaction.replace(android.R.id.content, new PwdUpdateFragment());
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			
			break;
		case R.id.setting_other_about:
			fragmentTransaction.replace(R.id.content_frame, new SettingAboutFragment());
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.setting_other_checkupdate:
			// The update action string is used as the request URL, and the version type is sent as
			// a parameter.
			checkForUpdate(getString(R.string.action_update_app), CommonVariable.versionType);
			break;
		case R.id.setting_logout:
			logOutCurrentAccount();
			break;
		default:
			break;
		}
	}
	/**
	 * Shows a confirmation dialog. Confirming clears caches and stops the polling service. Then
	 * "cmcc" restarts LoginActivity with CLEAR_TOP, while "cdma" finishes this activity and any
	 * live LoginActivity or GuidanceByTabActivity instances.
	 */
	private void logOutCurrentAccount() {
		new BaseDialog.Builder(getActivity())
				.setTitle(getString(R.string.dialog_tip))
				.setMessage(getString(R.string.sure_quit))
				.addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
					@Override
					public boolean onDialogButtonClick(View v) {
						FileUtils.deletaAllCaches();
						PollingUtils.stopPollingService(getActivity(), DzForegroundService.class);
						if (CommonVariable.versionType.equals("cmcc")) {
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							// CLEAR_TOP finishes the activities above an existing LoginActivity in
							// the task instead of stacking a second one.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getActivity().startActivity(intent);
						} else if (CommonVariable.versionType.equals("cdma")) {
							getActivity().finish();
							if (LoginActivity.instance != null) {
								LoginActivity.instance.finish();
							}
							if (GuidanceByTabActivity.instance != null) {
								GuidanceByTabActivity.instance.finish();
							}
						}
						
						return false;
					}
				})
				.addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
					@Override
					public boolean onDialogButtonClick(View v) {
						return false;
					}
				}).show();
	}
	
	/**
	 * Posts versionType to url behind a progress dialog and reads "url" and "version" from the
	 * JSON reply. If Utils.isReadyForUpdate accepts the version, it downloads and installs the
	 * APK; otherwise it toasts that the app is current. An empty url sends nothing.
	 */
	private void checkForUpdate(String url, String versionType) {
		if (!TextUtils.isEmpty(url)) {
			List<BasicNameValuePair> updateVersionParams = new ArrayList<BasicNameValuePair>();
			updateVersionParams.add(new BasicNameValuePair("versionType",
					versionType));
			HttpFactory.getDialogInstance(getActivity())
					.execRequestShowProgress(
							new HttpSender(
									getActivity(),
									HttpFactory.getInstance().getHttpClient(),
									url,
									updateVersionParams,
									null,
									false,
									true,
									new HttpCallback() {
										@Override
										public void onReceive(
												final String result,
												int... tags) {
											try {
												// A null or empty reply ends silently, with no
												// toast.
												if (result != null
														&& !result
																.equals("")) {
													JSONObject json = new JSONObject(
															result);
													// getString throws JSONException when the key is
													// missing, which leads to the update-failed toast
													// below.
													String url = json
															.getString("url");
													if (Utils.isReadyForUpdate((String) json.get("version"))) {
													    
														url = URLManager.getRealUrl(url);
														
														// The regex "\\\\" matches one backslash, so server
														// paths like a\b become a/b. The file name joins
														// update_apk_name, the version and ".apk"; e.g.
														// "app" and "2.1" give "app2.1.apk".
														new DownloadTask(
																url
																		.replaceAll(
																				"\\\\",
																				"/"),
																getString(R.string.update_apk_name)
																		+ json.getString("version")
																		+ ".apk") {
															@Override
															public void downloadFinished(
																	String savedFilePath) {
																// Installation starts only after DownloadTask
																// reports the saved file path.
																CommonUtils.installAPK(
																		getActivity(),
																		savedFilePath);
															}
														}.showDialog(
																getActivity())
																.execute();
													} else {
														Toast.makeText(
																getActivity()
																		.getApplicationContext(),
																getString(R.string.latest_version_number),
																Toast.LENGTH_SHORT)
																.show();
													}

												}
											} catch (JSONException e) {
												Toast.makeText(
														getActivity()
																.getApplicationContext(),
														getString(R.string.version_update_fail_tip),
														Toast.LENGTH_SHORT)
														.show();
											}

										}

										@Override
										public void onFail(String result,
												int... tags) {
											// Transport failures get a different message from the
											// JSON parse failure above.
											Toast.makeText(
													getActivity()
															.getApplicationContext(),
													getString(R.string.version_update_fail),
													Toast.LENGTH_SHORT).show();
										}

									}, 0));
		}
	}
	/**
	 * Created with the fragment on the main thread, so handleMessage runs there and may touch
	 * views. It reads the user from CommonVariable.currentUser, which networkTask sets before
	 * posting, not from the message.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage (Message msg) {//此方法在ui线程运行
       super.handleMessage(msg);
           msg.getData().getString("value");
           User user = CommonVariable.currentUser;
			mNameView.setText(user.getName());
			mOrgView.setText(user.getOrganization().getOrgName());
        }
  };
  /**
   * Runs on the thread started in onResume. It does a blocking GET for user info and parses it
   * with Gson into a User. An empty result or malformed JSON returns without posting, so the name
   * and organization views keep their earlier text.
   */
  Runnable networkTask = new Runnable(){

      @Override
      public void run() {
          //网络访问，取出String

			HttpSender httpSender = new HttpSender(
					getActivity(),
					HttpFactory.getInstance()
							.getHttpClient(),
					getActivity().getString(R.string.action_get_user_info),
					null, false, null, false, true,
					null, new int[0]);
			String userInfo = httpSender.accessByGet();
			try {
				User user = new Gson().fromJson(
						userInfo,
						new TypeToken<User>() {
						}.getType());
				if (user == null) {
					return;
				}
				// Stored globally before posting, so the handler reads this new value.
				CommonVariable.currentUser = user;
			} catch (JsonSyntaxException e) {
				return;
			}
          Message msg = new Message();
          Bundle data = new Bundle();
          data.putString("value","请求结果");
          msg.setData(data);
          handler.sendMessage(msg);
      }   
  };
}
