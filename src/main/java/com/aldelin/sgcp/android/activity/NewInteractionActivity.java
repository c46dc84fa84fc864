/*
 * Refreshes the current user's profile on a background thread before showing InteractionFragment.
 * networkTask fetches the user info with a GET, parses it with Gson into
 * CommonVariable.currentUser, and posts a message. The handler, bound to the main thread, then
 * places the fragment in the content frame. Until the request returns, the screen shows no
 * fragment.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.InteractionFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

public class NewInteractionActivity extends GridActivity {
	/**
	 * Bound to the main looper, because field initializers run on the thread that constructs the
	 * activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the screen was destroyed has nowhere to show; one that
			// arrives after its state was saved is still shown.
			if (getSupportFragmentManager().isDestroyed()) {
				return;
			}
			Bundle bundle = msg.getData();
			String valueString = bundle.getString("value");
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			InteractionFragment logCommentFragment = new InteractionFragment();
			fragmentTransaction.replace(R.id.content_frame,
					logCommentFragment);
			// State loss is allowed because the reply can arrive after onSaveInstanceState, where
			// a plain commit would throw.
			fragmentTransaction.commitAllowingStateLoss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getSupportActionBar().setHomeButtonEnabled(true);
		new Thread(networkTask).start();
		Utils.hideUP(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}

	Runnable networkTask = new Runnable() {
		@Override
		public void run() {
			HttpSender httpSender = new HttpSender(
					NewInteractionActivity.this,
					HttpFactory.getInstance().getHttpClient(),
					getString(R.string.action_get_user_info), null, false,
					null, false, true, null);
			// This call blocks, which is why it runs on the background thread.
			String userResultStr = httpSender.accessByGet();
			try {
				// A reply that is not valid JSON for User throws and is ignored, leaving
				// currentUser as it was; the fragment is shown in any case.
				CommonVariable.currentUser = new Gson().fromJson(userResultStr,
						new TypeToken<User>() {
						}.getType());
			} catch (JsonSyntaxException e) {
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "请求结果");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
