/*
 * Fills content_frame with either a dispute trend chart or the issue list, depending on intent
 * extras and the current user. If the user is a leader, the org type's display name is not the
 * given one, issueType is not "exam" and no operateType was passed, GetDataTask fetches trend
 * statistics over HTTP. It parses them into the trendMonth and trendNum fields, and the handler
 * then shows DisputeStaticFragment with them. Otherwise IssueFragment is shown directly, with the
 * issue type and, for ISSUE_THROUGH, the date and through type as arguments. The arrays are
 * written on the task's worker thread and read later on the handler's thread.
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
import com.aldelin.sgcp.android.fragment.DisputeStaticFragment;
import com.aldelin.sgcp.android.fragment.IssueFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.issue.DisputeStatistic;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.util.ArrayList;
import java.util.List;

public class IssueActivity extends GridActivity{

	/**
	 * Running fetch task; cleared in both onPostExecute and onCancelled.
	 */
	private GetDataTask mGetDataTask;
    private String currentOrgId; //当前登录的单位的Id
    public static final String ISSUETYPE = "issueType";
    private String[] pieName;
    private String[] pieData;
    private String[] trendMonth;
    private int[] trendNum;
    /**
     * Defaults to "" so the EXAM comparison in onCreate works when the extra is absent.
     */
    private String issueType = "";
    private static final String TREND_NUM = "trendNum";
    private static final String TREND_MONTH = "trendMonth";
    private IssueFragment mIssueFragment;
    private DisputeStaticFragment mFragment;
    private static final String CHOICEDATE = "choiceDate";
    private static final String OPERATETYPE = "operateType";
    private static final String ISSUE_THROUGH = "issue_through";
    private static final String THROUGHTYPE = "throughType";
    private String  mDateStr = "";
    private String throughType = "";
    private String operateType = "";
    private final static String EXAM = "exam";
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		if(intent != null){
			// The date and through type are read only when an operate type was passed.
			if(intent.getStringExtra(OPERATETYPE) != null){
				operateType = intent.getStringExtra(OPERATETYPE);
				mDateStr = intent.getStringExtra(CHOICEDATE);
				throughType = intent.getStringExtra(THROUGHTYPE);
			}
            if(intent.getStringExtra(ISSUETYPE) != null){
                issueType = intent.getStringExtra(ISSUETYPE);
            }
		}
		Bundle bundle=new Bundle();
        bundle.putString(ISSUETYPE, issueType);
		// All four conditions must hold for the chart path; any other case falls through to the
		// issue list.
		if (CommonVariable.currentUser.isLeader() && !"职能部门".equals(CommonVariable.currentUser.getOrganization().getOrgType().getDisplayName())
				&&!issueType.equals(EXAM)&&(operateType == null || operateType.equals(""))) {
			   // Kept in a field because doInBackground reads it as the orgId parameter.
			   currentOrgId = CommonVariable.CURRENTORGLIST.getCurrentOrg().getId();
			   mGetDataTask = new GetDataTask(IssueActivity.this);
			   mGetDataTask.execute();
		} else {
			// Only the ISSUE_THROUGH operation adds date and through type to the list fragment's
			// arguments.
			if(!operateType.equals("") && operateType.equals(ISSUE_THROUGH)){
				bundle.putString(CHOICEDATE,mDateStr);
				bundle.putString(THROUGHTYPE, throughType);
				bundle.putString(OPERATETYPE, ISSUE_THROUGH);
			}			
			//直接显示事件列表
			mIssueFragment = new IssueFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, mIssueFragment);
			// Arguments are set before commit, which only schedules the transaction, so the
			// fragment sees them when attached.
			mIssueFragment.setArguments(bundle);
			fragmentTransaction.commit();
		}
	}

	public class GetDataTask extends AsyncTask<Void, Void, Boolean>{
        private String result;
        private Dialog mDialog;//进度条

		/**
		 * The progress dialog appears as soon as the task is built. Dismissing it, by the user or
		 * by onPostExecute, calls cancel(true); on a finished task that has no effect.
		 */
		public GetDataTask(Context context){
			mDialog = Utils.showProgressDialog(context);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GetDataTask.this.cancel(true);
                }
            });
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("orgId", currentOrgId));
			// An empty date string is sent with the org id.
			params.add(new BasicNameValuePair("dateStr", ""));
			HttpSender httpSender = new HttpSender(IssueActivity.this, HttpFactory.getInstance().getHttpClient(),
					getString(R.string.action_get_dispute_static_trend), params, null, false, false,null, new int[] { 0 });
			result = httpSender.access();
			// Dates in the response are parsed in yyyy-MM-dd form.
			Gson gsonons = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            List<DisputeStatistic> trendStaticList = new ArrayList<DisputeStatistic>();
			// A parse failure is printed and reported as failure. trendNum and trendMonth may then
			// be partly filled, but are not shown.
			try{
			    trendStaticList = gsonons.fromJson(result,new TypeToken<List<DisputeStatistic>>() {}.getType());
				int len = trendStaticList.size();
				trendNum = new int[len];
				trendMonth = new String[len];
                for (int i = 0; i < len; i++) {
			        trendMonth[i] = trendStaticList.get(i).getMonth();
			        // The count is turned into a string and parsed back, so a num of 12 becomes
			        // "12" and then 12. A value that is not a plain integer throws and makes the
			        // task report false.
			        trendNum[i] = Integer.parseInt(trendStaticList.get(i).getNum() + "");
			    }
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
			// This reports the HTTP error flag; a parse failure has already returned false.
			// onPostExecute shows the chart only on success.
			return !httpSender.isErrorCaught();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mGetDataTask = null;
			mDialog.dismiss();
			if (!result) {
				return;
			}
            //静态图表
    		new Thread(new Runnable() {
    			public void run() {
    				Message msg = new Message();
    				msg.what = 1;
    				handler.sendMessage(msg);
    			}
    		}).start();
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mGetDataTask = null;
			mDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the activity outright instead of popping fragment back-stack entries.
		finish();
	}
	
	/**
	 * Created with the activity, so it runs on the main thread and may touch fragments and the
	 * action bar.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				mFragment = new DisputeStaticFragment();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                // These arrays are set by a successful parse.
                bundle.putSerializable(TREND_NUM, trendNum);
                bundle.putSerializable(TREND_MONTH, trendMonth);
                mFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.content_frame, mFragment);
                fragmentTransaction.commit();
                // The home button is enabled only once the chart is shown.
                getSupportActionBar().setHomeButtonEnabled(true);
			}
			super.handleMessage(msg);
		};
	};

}
