/*
 * Shows household statistics. onCreate starts a background task that posts the current org and
 * module type to the line-statistics endpoint and turns the reply into parallel arrays of labels
 * and counts. On success, a main-thread handler puts a HouseStaticFragment in content_frame, with
 * the arrays, the leader flag and the module extras as its arguments. A progress dialog covers the
 * request, and dismissing it cancels the task.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.HouseStaticFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.StatisticsBaseInfoAddCountVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.util.ArrayList;
import java.util.List;

/**
 * 房屋
 */
public class HouseStaticActivity extends GridActivity {
	private boolean isLeader = false;
	private String currentOrgId;
	/**
	 * Parallel arrays: index i holds the count (trendNum) and the label (trendMonth) of the i-th
	 * entry in the reply.
	 */
	private int[] trendNum;
	private String[] trendMonth;
	private String moudleName;
	private String moudleType;
	/**
	 * Kept so that onPostExecute and onCancelled can clear it once the task ends.
	 */
	private GetLineStaticDataTask mGetDataTask;
	private HouseStaticFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		isLeader = CommonVariable.currentUser.isLeader();
		Bundle bundle = intent.getExtras();
		// The extras must include moduleName, because it is later compared with equals and sent as
		// the request type.
		moudleName = bundle.getString("moduleName");
		moudleType = bundle.getString("moudleType");
		// The org comes from the current-org list shared across the app.
		currentOrgId = CommonVariable.CURRENTORGLIST.getCurrentOrg().getId();
		mGetDataTask = new GetLineStaticDataTask(this);
		mGetDataTask.execute((Void) null);
		if (moudleName.equals("householdStaff")) {
			
		}else if (moudleName.equals("floatingPopulation")) {
			
		}else {
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 发送异步请求线图数据
	 */
	public class GetLineStaticDataTask extends AsyncTask<Void, Void, Boolean> {

		private String result;
		private Dialog mDialog;

		public GetLineStaticDataTask(Context context) {
			// The dialog is shown when the task is built, before it runs. Dismissing it calls
			// cancel(true), which interrupts the background request.
			mDialog = Utils.showProgressDialog(context);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Boolean doInBackground(Void... params) {

			List<BasicNameValuePair> staticParams = new ArrayList<BasicNameValuePair>();
			staticParams.add(new BasicNameValuePair("orgId", currentOrgId));
			staticParams.add(new BasicNameValuePair("type", moudleName));
			// yearMonth is sent as an empty string.
			staticParams.add(new BasicNameValuePair("yearMonth", ""));
			HttpSender httpSender = new HttpSender(HouseStaticActivity.this,
					HttpFactory.getInstance().getHttpClient(),
					getString(R.string.action_get_line_static_data),
					staticParams, null, false, false, null, 0);
			// access() blocks, which is why it runs inside doInBackground.
			result = httpSender.access();
			Gson gson = new GsonBuilder().setDateFormat(
					"yyyy-MM-dd").create();
			List<StatisticsBaseInfoAddCountVo> trendStaticList = new ArrayList<StatisticsBaseInfoAddCountVo>();
			try {
				// Any failure here, such as a null reply or a missing count, is printed and
				// reported as failure, so the arrays it may leave null or partly filled are not
				// shown.
				trendStaticList = (List<StatisticsBaseInfoAddCountVo>) gson
						.fromJson(
								result,
								new TypeToken<List<StatisticsBaseInfoAddCountVo>>() {
								}.getType());
				// For two entries with types "A" and "B" and counts 3 and 5, trendMonth becomes
				// {"A","B"} and trendNum becomes {3,5}. Joining the count with "" lets parseInt
				// read it whatever its declared type.
				int trendCount = trendStaticList.size();
				trendNum = new int[trendCount];
				trendMonth = new String[trendCount];
				for (int i = 0; i < trendCount; i++) {
					trendMonth[i] = trendStaticList.get(i).getStatisticsType();
					trendNum[i] = Integer.parseInt(""
							+ trendStaticList.get(i).getThisMonthCount());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// A parse failure has already returned false; this reports the HTTP outcome.
			return !httpSender.isErrorCaught();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// Clearing the task reference and dismissing the dialog here mirrors onCancelled, so
			// either ending leaves the same state.
			mGetDataTask = null;
			mDialog.dismiss();
			// The fragment is shown only on success. The handler was created on the main thread,
			// so the transaction runs there even though the message is sent from a new thread.
			if (!success) {
				return;
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 0x01;
					handler.sendMessage(message);

				}
			}).start();
		}

		@Override
		protected void onCancelled() {
			// AsyncTask calls onCancelled instead of onPostExecute after cancel, so this is the
			// only cleanup a dismissed dialog gets.
			super.onCancelled();
			mGetDataTask = null;
			mDialog.dismiss();
		}

	}

	/**
	 * Builds and commits the fragment only for message 0x01.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x01) {
				mFragment = new HouseStaticFragment();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, mFragment);
				Bundle mBundle = new Bundle();
				mBundle.putBoolean("isLeader", isLeader);
				// int[] and String[] are Serializable, so the arrays pass to the fragment as they
				// are. They are set by a successful parse.
				mBundle.putSerializable("trendNum", trendNum);
				mBundle.putSerializable("trendMonth", trendMonth);
				mBundle.putString("moduleName", moudleName);
				mBundle.putString("moudleType", moudleType);
				mFragment.setArguments(mBundle);
				// commitAllowingStateLoss does not throw if the activity state has already been
				// saved; the transaction may then be lost on restore.
				fragmentTransaction.commitAllowingStateLoss();
				getSupportActionBar().setHomeButtonEnabled(true);
			}
			super.handleMessage(msg);
		};
	};

}
