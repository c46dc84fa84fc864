/*
 * Shows house and population statistics for the current organization. onAttach snapshots the
 * global current organization into attachOrg. onCreateView and onResume each start a LoadDataTask,
 * and closing the navigation drawer starts another. Each task fetches and parses the statistics
 * for the global current org id, then sends a second request to another action with the same id
 * and ignores its body. onPostExecute posts a success or failure message to ViewHandler, which
 * fills the text views or shows a toast. On resume, if the global current org no longer matches
 * the snapshot, the snapshot is restored and the GridActivity host is refreshed.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.StatisticsBaseInfoAddCountVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AreaSurveyMoudleFragment extends Fragment {
	/**
	 * Message codes for ViewHandler; the success message carries the parsed counts in obj.
	 */
	private static final int LOADINFO_MESSAGE_SUC = 0;
	private static final int LOADINFO_MESSAGE_FAILE = 1;
	private View mContentView;
	private Handler handler;
	private OrganizationList attachOrg;// 标识用户当前查看的组织，刷新时从这里重设
	/**
	 * Holds only the most recently started task. Starting a new task does not stop an earlier one,
	 * and the field is cleared when a task finishes or is cancelled.
	 */
	private LoadDataTask mLoadDataTask;
	private TextView statisticsType;//统计类型
	private TextView houseCount; // 房屋数
	private TextView peopleCount; //总人口数
	private TextView householdStaffCount; //户籍人口
	private TextView floatingPopulationCount; //流动人口
	private TextView rentalHouseCount; //出租房屋数
	private TextView rentalPeopleCount; //出租房屋注册人口
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.area_survey_moudle_layout,
				null);
		handler = new ViewHandler();
		initView();
		mLoadDataTask = new LoadDataTask(getActivity());
		// When the fragment is first shown, both this load and the one started in onResume run.
		mLoadDataTask.execute((Void) null);
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mLoadDataTask = new LoadDataTask(getActivity());
		mLoadDataTask.execute((Void) null);

		// TextUtils.equals treats two nulls as equal. Example: the fragment is attached under org
		// A and another screen switches the global to B; the ids then differ, so the global is
		// reset to the A snapshot and the activity refreshed.
		if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST
				.getCurrentOrg().getId())) {
			CommonVariable.CURRENTORGLIST = attachOrg;
			((GridActivity) getActivity()).refresh();
		}

		((GridActivity) getActivity())
				.setDrawerListener(new ActionBarDrawerToggle(getActivity(),
						((GridActivity) getActivity()).getContentLayout(),
						R.drawable.login_logo, R.string.pass, R.string.cancel) {
					// Every close of the drawer starts a fresh load for whichever org is current
					// at that moment.
					public void onDrawerClosed(View view) {
						mLoadDataTask = new LoadDataTask(getActivity());
						mLoadDataTask.execute((Void) null);
					}

					public void onDrawerOpened(View drawerView) {
					}
				});
	}

	@Override
	public void onAttach(Activity activity) {
		// Takes the global current org and child list as they are at attach time, before
		// super.onAttach; CURRENTORGLIST must already be set.
		attachOrg = new OrganizationList();
		attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST
				.getChildOrgList());
		attachOrg
				.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
		super.onAttach(activity);
	}

	/**
	 * 处理数据加载结果
	 * 
	 */
	class ViewHandler extends Handler {
		/**
		 * Runs on the main thread, where onCreateView created the handler. It calls getActivity
		 * and getString, so the fragment must still be attached.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOADINFO_MESSAGE_SUC:
				StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo = (StatisticsBaseInfoAddCountVo) msg.obj;
				loadData(statisticsBaseInfoAddCountVo);
				break;
			case LOADINFO_MESSAGE_FAILE:
				Toast.makeText(getActivity(),
						getString(R.string.load_data_failed), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}
	
	/**
	 * 初始化界面组件
	 */
	private void initView() {
		//统计类型
		statisticsType = (TextView) mContentView.findViewById(R.id.statisticsTypeId);
		//房屋数
		houseCount = (TextView) mContentView.findViewById(R.id.houseCountId);
		//总人口数
		peopleCount = (TextView) mContentView.findViewById(R.id.peopleCountId);
		//户籍人口
		householdStaffCount = (TextView) mContentView.findViewById(R.id.householdStaffCountId);
		//流动人口
		floatingPopulationCount = (TextView) mContentView.findViewById(R.id.floatingPopulationCountId);
		//出租房屋数
		rentalHouseCount = (TextView) mContentView.findViewById(R.id.rentalHouseCountId);
		//出租房屋注册人口
		rentalPeopleCount = (TextView) mContentView.findViewById(R.id.rentalPeopleCountId);
	}
	
	/**
	 * 加载网络数据
	 * @param statisticsBaseInfoAddCountVo 封装查到的网络数据
	 */
	private void loadData(StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo){
		statisticsType.setText(statisticsBaseInfoAddCountVo.getStatisticsType());
		// Appending "" passes text to setText; an int on its own would select the resource-id
		// overload.
		houseCount.setText(statisticsBaseInfoAddCountVo.getHouseCount()+"");
		peopleCount.setText(statisticsBaseInfoAddCountVo.getPeopleCount()+"");
		householdStaffCount.setText(statisticsBaseInfoAddCountVo.getHouseholdStaffCount()+"");
		floatingPopulationCount.setText(statisticsBaseInfoAddCountVo.getFloatingPopulationCount()+"");
		rentalHouseCount.setText(statisticsBaseInfoAddCountVo.getRentalHouseCount()+"");
		rentalPeopleCount.setText(statisticsBaseInfoAddCountVo.getRentalPeopleCount()+"");
	}

	/**
	 * 异步加载数据
	 * 
	 */
	public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
		private StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo;
		private Dialog mDialog;
		private String result;

		public LoadDataTask(Context context) {
			// The progress dialog appears as soon as the task is built, and dismissing it cancels
			// the task.
			mDialog = Utils.showProgressDialog(context);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@SuppressWarnings("unchecked")
		protected Boolean doInBackground(Void... arg0) {

			List<BasicNameValuePair> loadParams = new ArrayList<BasicNameValuePair>();
			loadParams.add(new BasicNameValuePair("orgId",
					CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));// 当前机构ID

			HttpSender httpSender = new HttpSender(getActivity(),
					HttpFactory.getInstance().getHttpClient(),
					getString(R.string.action_area_survey_moudle_list),
					loadParams, null, false, false, null, new int[] { 0 });
			// The first response is kept in result for parsing; a body that is not valid JSON
			// leaves statisticsBaseInfoAddCountVo null through the empty catch.
			result = httpSender.access();
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<StatisticsBaseInfoAddCountVo>() {
				}.getType();
				statisticsBaseInfoAddCountVo =(StatisticsBaseInfoAddCountVo) gson
						.fromJson(result, type);
			} catch (JsonSyntaxException e) {
			}
			// The list and sender are reused for a second request that sends the org id under
			// organization.id; its body is not used.
			if(!loadParams.isEmpty()){
				loadParams.clear();
			}
			loadParams.add(new BasicNameValuePair("organization.id",CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));
			httpSender.updateParams(getString(R.string.action_get_xiaqu_list),loadParams, false, false, null, 0);
			httpSender.access();
			
			// Both branches give !isErrorCaught(), read after the second access(), so the value
			// depends on the sender's state after that request.
			return httpSender.isErrorCaught() ? !httpSender.isErrorCaught()
					: !httpSender.isErrorCaught();

		}

		@Override
		protected void onPostExecute(Boolean arg0) {
			super.onPostExecute(arg0);
			mLoadDataTask = null;
			// Dismissing triggers the listener's cancel(true), which has no effect on a task that
			// has already completed.
			mDialog.dismiss();
			// 解析失败时按加载失败处理
			if (arg0 && statisticsBaseInfoAddCountVo != null) {
				// Success needs both a true result and parsed counts; anything else leads to the
				// failure toast.
				handler.obtainMessage(LOADINFO_MESSAGE_SUC,
						statisticsBaseInfoAddCountVo).sendToTarget();
			} else {
				handler.obtainMessage(LOADINFO_MESSAGE_FAILE).sendToTarget();
			}
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after cancel(true), for example when the progress
			// dialog is dismissed; no message is sent, so neither the views nor the toast change.
			super.onCancelled();
			mLoadDataTask = null;
			mDialog.dismiss();
		}
	}

}
