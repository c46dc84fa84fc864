/*
 * Shows the signed-in user's profile fields read-only, lets the user unlock them from the action
 * bar, and submits the edited values to the server. onCreateView inflates and binds the input
 * views, then starts a background thread that fetches the user info, stores it in
 * CommonVariable.currentUser and signals a main-thread handler that copies it into the fields.
 * onResume rebuilds the custom action bar and disables every field, so it relies on onCreateView
 * having bound them first. The confirm button validates the inputs, posts them with the stored
 * user id and pops the back stack on success.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.InputView;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserInfoFragment extends Fragment {

	private AppCompatActivity mBaseContext;
	private View mContentView;
	private InputView mUserName;// 用户名
	private InputView mName;// 姓名
	private InputView mMobilePhone;// 手机
	private InputView mWorkPhone;// 工作电话
	private InputView mFamilyPhone;// 家庭电话
	private InputView mWorkCompany;// 工作单位
	private Button confirmBtn;

	private TextView titleTextView;// 标题
	private ImageView moodlogCancleImage;// 取消
	private ImageView moodlogSubmitImage;// 发布
	private Spinner spinner;
	private ImageView moodlogIconImage;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an AppCompatActivity or this cast fails; the reference is used for its
		// support action bar and its fragment manager.
		mBaseContext = (AppCompatActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen replaces the action bar view and
		// locks the fields again, dropping an earlier unlock.
		initActionBar();
	}

	public void initActionBar() {
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		titleTextView = (TextView) actionBarView.findViewById(R.id.moodlog_title);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.update_userinfo);
		titleTextView.setOnClickListener(new ViewMenuClickListener());
		moodlogCancleImage = (ImageView) actionBarView.findViewById(R.id.moodlog_addId);
		moodlogCancleImage.setImageResource(R.drawable.cancel);
		// The cancel image is hidden and the search slot is reused as the edit icon; clicking it
		// is what unlocks the form.
		moodlogCancleImage.setVisibility(View.GONE);
		moodlogSubmitImage = (ImageView) actionBarView.findViewById(R.id.moodlog_searchId);
		moodlogSubmitImage.setImageResource(R.drawable.issue_edit);
		moodlogSubmitImage.setOnClickListener(new ViewMenuClickListener());
		moodlogSubmitImage.setVisibility(View.VISIBLE);

		// 左图标
		spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		moodlogIconImage = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
		moodlogIconImage.setImageResource(R.drawable.icon_back);
		moodlogIconImage.setOnClickListener(new ViewMenuClickListener());

		// The user name field is disabled here and the edit icon does not enable it again, so it
		// stays read-only.
		mUserName.setEnabled(false);
		mName.setEnabled(false);
		mMobilePhone.setEnabled(false);
		mWorkPhone.setEnabled(false);
		mFamilyPhone.setEnabled(false);
		mWorkCompany.setEnabled(false);
	}

	/**
	 * Replaces the support action bar's title and home icon with a custom view inflated from
	 * layoutId that fills the bar. It returns that view so the caller can find its children, or
	 * null when the activity has no support action bar.
	 */
	private View setActionBarLayout(int layoutId) {
		View v = null;
		ActionBar actionBar = mBaseContext.getSupportActionBar();
		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent because setCustomView attaches it with the layout params
			// built below.
			v = inflator.inflate(layoutId, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.FILL_PARENT);
			actionBar.setCustomView(v, layout);
		}
		return v;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When state is being restored and a view is kept from the earlier call, it is returned as
		// is; the fields are not bound again and the user info is not fetched again.
		if (null != savedInstanceState && null != mContentView) {
			return mContentView;
		}
		mContentView = inflater.inflate(R.layout.fragment_update_userinfo_layout, container, false);
		iniView();
		new Thread(networkTask).start();
		return mContentView;
	}

	private void iniView() {
		mUserName = (InputView) mContentView.findViewById(R.id.update_username);
		mName = (InputView) mContentView.findViewById(R.id.update_name);
		mMobilePhone = (InputView) mContentView.findViewById(R.id.update_mobilephone);
		mWorkPhone = (InputView) mContentView.findViewById(R.id.update_workphone);
		mFamilyPhone = (InputView) mContentView.findViewById(R.id.update_familyphone);
		mWorkCompany = (InputView) mContentView.findViewById(R.id.update_workcompany);
		confirmBtn = (Button) mContentView.findViewById(R.id.update_confirm);
		mContentView.findViewById(R.id.update_confirm).setOnClickListener(onClick);

	}

	/**
	 * One listener serves the back icon, the title and the edit icon; the clicked view's id picks
	 * the action.
	 */
	private class ViewMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.moodlog_icon:
			case R.id.moodlog_title:
				// The back icon and the title both leave the screen by popping the activity's back
				// stack.
				mBaseContext.getSupportFragmentManager().popBackStack();
				break;
			// The edit icon enables every field except the user name, plus the confirm button;
			// only the next initActionBar call disables them again.
			case R.id.moodlog_searchId:
				mName.setEnabled(true);
				mMobilePhone.setEnabled(true);
				mWorkPhone.setEnabled(true);
				mFamilyPhone.setEnabled(true);
				mWorkCompany.setEnabled(true);
				confirmBtn.setEnabled(true);
				break;
			}
		}
	}

	/**
	 * Created without a Looper argument, the handler binds to the thread that constructs the
	 * fragment, so handleMessage runs there and may touch the views. Only the message's arrival
	 * matters, not its contents.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			msg.getData().getString("value");
			User currentUser = CommonVariable.currentUser;
			// Leaves the fields untouched when no user has been loaded yet.
			if (null == currentUser) {
				return;
			}
			mUserName.setText(currentUser.getUserName());
			mName.setText(currentUser.getName());
			mMobilePhone.setText(currentUser.getMobile());
			mWorkPhone.setText(currentUser.getWorkPhone());
			mFamilyPhone.setText(currentUser.getHomePhone());
			mWorkCompany.setText(currentUser.getWorkCompany());
		}
	};
	/**
	 * Runs on its own thread because accessByGet waits on the network. It must not touch views and
	 * passes its result back only through CommonVariable.currentUser and the handler.
	 */
	Runnable networkTask = new Runnable() {
		@Override
		public void run() {
			HttpSender httpSender = new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getActivity().getResources().getString(R.string.action_get_user_info), null, false, null, false,
					true, null);
			String result = httpSender.accessByGet();
			try {
				// A response that is not valid JSON, or an empty one, leaves
				// CommonVariable.currentUser as it was. The handler is still signalled and shows
				// whatever user is stored.
				User user = new Gson().fromJson(result, new TypeToken<User>(){}.getType());
				if (user != null) {
					CommonVariable.currentUser = user;
				}
			} catch (JsonSyntaxException e) {
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "请求结果");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Checks the fields in screen order. The first of user name, name, mobile or work phone that
	 * fails Utils.validateString gets a prompt hint and focus, and the submit stops there.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {

			String userName = mUserName.getText().toString();
			if (!Utils.validateString(userName)) {
				mUserName.requestFocus();
				mUserName.setHint("请输入用户名");
				return;
			}
			String name = mName.getText().toString();
			if (!Utils.validateString(name)) {
				mName.setHint("请输入用户姓名");
				mName.requestFocus();
				return;
			}
			String mobilePhone = mMobilePhone.getText().toString();
			if (!Utils.validateString(mobilePhone)) {
				mMobilePhone.setHint("请输入联系电话");
				mMobilePhone.requestFocus();
				return;
			}
			String workPhone = mWorkPhone.getText().toString();
			if (!Utils.validateString(workPhone)) {
				mWorkPhone.setHint("请输入工作电话");
				mWorkPhone.requestFocus();
				return;
			}
			String familyPhone = mFamilyPhone.getText().toString();
			if (!Utils.validateString(familyPhone)) {
				mFamilyPhone.setHint("请输入家庭电话");
				mFamilyPhone.requestFocus();
			}
			String workCompany = mWorkCompany.getText().toString();
			if (!Utils.validateString(workCompany)) {
				mWorkCompany.setHint("请输入工作单位");
				mWorkCompany.requestFocus();
			}

			Map<String, String> params = new HashMap<String, String>();
			// Requires CommonVariable.currentUser to be set, because its id identifies the record
			// to update.
			String userId = CommonVariable.currentUser.getId();
			// Every key carries the "user." prefix, for example user.mobile, and
			// HttpUtils.constructParameter encodes the map into the request for the update action.
			params.put("user.id", userId);
			params.put("user.userName", userName);
			params.put("user.name", name);
			params.put("user.mobile", mobilePhone);
			params.put("user.workPhone", workPhone);
			params.put("user.homePhone", familyPhone);
			params.put("user.workCompany", workCompany);
			HttpSender httpSender = new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getActivity().getResources().getString(R.string.action_update_userinfo),
					HttpUtils.constructParameter(params), false, null, false, true, new HttpCallback() {
						// On success a tip is shown and the fragment closes by popping the back
						// stack. On failure the response text is logged, a tip asks the user to
						// complete the form, and the user stays on it.
						@Override
						public void onReceive(String content, int... dialogEnabled) {
							Utils.showTip("用户信息修改成功！", false);
							getActivity().getSupportFragmentManager().popBackStack();
						}
						@Override
						public void onFail(String content, int... dialogEnabled) {
							Debug.Log(content);
							Utils.showTip("用户信息修改失败，请确认信息填写完整！", false);
						}
					}, null);
			// The request is handed to HttpFactory to run, and the callbacks above report its
			// outcome.
			HttpFactory.getInstance().execRequest(httpSender);
		}

	};

}
