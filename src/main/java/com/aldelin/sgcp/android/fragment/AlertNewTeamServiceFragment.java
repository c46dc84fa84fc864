/*
 * Edits an existing service team: the team passed in the fragment arguments fills in the name
 * field, and a ViewBehavioralController configured with "ServiceTeamNew" supplies the request
 * parameters, including the team type from the field mapped in makeDataSrc. The submit menu item
 * checks the fields and adds the team, organization, name, date and remark values to those
 * parameters. After a confirm dialog, it posts them in a background task to URL. A non-empty
 * response shows success and goes back, and the cancel item asks for confirmation before leaving.
 * The host must be a GridActivity and the arguments must be set, as newInstance does.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.serviceteamnew.ServiceTeamList;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.TipDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AlertNewTeamServiceFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Root of the inflated layout; initView looks up the fields inside it, so it must be set
	 * first.
	 */
	private View mView;
	private InputView iv_team_name;// 团队名称
	private InputView iv_establishment_time;// 成立时间
	private InputView iv_summary;// 简历
	private InputView iv_teamtype;
	/**
	 * Picker for the establishment time field; it writes the picked date into the view set as
	 * caller and clears that view on cancel.
	 */
	private DatePickerWidget mDatePickerWidget1;
	/**
	 * Built in onCreateView; submit reads its parameters from it, so submit relies on onCreateView
	 * having run.
	 */
	private ViewBehavioralController mFactory;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Team being edited, read from the "RowsBean" argument; its id becomes serviceTeam.id on
	 * submit.
	 */
	private ServiceTeamList.RowsBean mrRowsBean;
	private static final String URL = "/serviceTeam/serviceTeamManage/editServiceTeam.json";
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the submit and cancel items handled in onOptionsItemSelected; this callback runs
		// only because onCreateView calls setHasOptionsMenu(true).
		getActivity().getMenuInflater().inflate(R.menu.menu_issue_add, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be a GridActivity; any other activity fails here with a
		// ClassCastException.
		ActionBar actionBar = ((GridActivity) getActivity())
				.getSupportActionBar();
		actionBar.setTitle("修改服务团队");
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * 绑定视图
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_add_new_service_team,
				container, false);
		// getArguments() must be non-null, as newInstance ensures; a missing key leaves mrRowsBean
		// null and the name field empty.
		mrRowsBean = (ServiceTeamList.RowsBean) getArguments().getSerializable("RowsBean");
		// Views are looked up before listeners are attached and before the controller configures
		// them, because both use these fields.
		initView();
		initListener();
		mFactory = new ViewBehavioralController() {

			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				return makeDataSrc();
			}
		};

		// Applies the "ServiceTeamNew" config to the inflated views, using the data source from
		// makeDataSrc.
		mFactory.applyConfig(mView, "ServiceTeamNew");
		setHasOptionsMenu(true);
		return mView;
	}

	private void initListener() {
		iv_establishment_time.setOnClickListener(this);
		iv_teamtype.setOnClickListener(this);
	}

	private void initView() {
		iv_team_name = (InputView) mView
				.findViewById(R.id.fragment_add_serviceteam_team_name);
		iv_team_name.setText(mrRowsBean != null ? mrRowsBean.getTeamName() : "");
		iv_establishment_time = (InputView) mView
				.findViewById(R.id.fragment_add_serviceteam_establishment_time);
		iv_summary = (InputView) mView
				.findViewById(R.id.fragment_add_serviceteam_inputview_summary);
		iv_teamtype = (InputView) mView
				.findViewById(R.id.fragment_add_serviceteam_team_type);
		// The overrides write the picked date straight into the calling view and clear it on
		// cancel, so the caller must be an EditText.
		mDatePickerWidget1 = new DatePickerWidget(getActivity()) {
			@Override
			public void onDatePicked(String dateString, View caller) {
				super.onDatePicked(dateString, caller);
				((EditText) caller).setText(dateString);
			}

			@Override
			public void onCanceled(View caller) {
				super.onCanceled(caller);
				((EditText) caller).setText("");
			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Submit falls through to the superclass result once validation has started; cancel
		// consumes the event and leaves only when the dialog is confirmed.
		switch (item.getItemId()) {
		case R.id.issue_menu_submit:
			submit();
			break;
		case R.id.issue_menu_cancel:
			TipDialog tipDialog = TipDialog.getInstance();
			tipDialog.setCancelable(false);
			tipDialog.setTitle("还未修改，确定退出？")
					.addClickListener(new TipDialog.OnClickListener() {
						@Override
						public void onConfirm() {
							getActivity().onBackPressed();
						}

						@Override
						public void onCancle() {

						}
					}).show(getActivity().getFragmentManager(), "Cancle");
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_add_serviceteam_establishment_time:
			// Clicks from the team type field also arrive here and take the default branch.
			setTime(v);
			break;
		default:

			break;
		}
	}

	private void submit() {
		// Starts from the parameters gathered by the controller, which include the team type id
		// checked next; the cast assumes the controller returns a HashMap.
		final HashMap<String, String> params = (HashMap<String, String>) mFactory
				.getRequestParams();
		String team_name = iv_team_name.getText();
		String team_establishment_time = iv_establishment_time.getContent();
		String teamSummary = iv_summary.getContent();
		String teamtype = params.get("serviceTeam.teamType.id");
		// Checks run in the order type, name, date, summary; the first one that is empty after
		// trimming shows a tip and returns, so nothing is sent.
		if (teamtype == null || teamtype.toString().trim().equals("")) {
			Utils.showTip("请选择团队类别！", false);
			return;
		}
		if (team_name.toString().trim().equals("")) {
			Utils.showTip("请输入团队名称！", false);
			return;
		}
		if (team_establishment_time.toString().trim().equals("")) {
			Utils.showTip("请输入成立时间！", false);
			return;
		}
		if (teamSummary.toString().trim().equals("")) {
			Utils.showTip("请输入简历！", false);
			return;
		}

		// Adds the edited team's id and the globally current organization's id, then the three
		// typed values, to the same map.
		params.put("serviceTeam.id", mrRowsBean.getId() + "");
		params.put("serviceTeam.org.id", "" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		params.put("serviceTeam.teamName", team_name);
		params.put("serviceTeam.buildDate", team_establishment_time);
		params.put("serviceTeam.remark", teamSummary);
		TipDialog tipDialog = TipDialog.getInstance();
		tipDialog.setCancelable(false);
		tipDialog.setTitle("确认修改？").addClickListener(new TipDialog.OnClickListener() {
			@Override
			public void onConfirm() {
				// The request starts only on confirm; params is final so this callback can pass it
				// on.
				realSubmit(params);
			}

			@Override
			public void onCancle() {
			}
		}).show(getActivity().getFragmentManager(), "submit");
	}

	/**
	 * A static nested task keeps no implicit reference to the fragment, so it reaches the fragment
	 * only through the listener.
	 */
	private static class ServiceTeamAddAsycTask extends
			AsyncTask<HashMap<String, String>, Integer, String> {
		private OnResponseListener meRsponseListener;

		public ServiceTeamAddAsycTask(OnResponseListener meRsponseListener) {
			this.meRsponseListener = meRsponseListener;
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// The application instance serves as the context, so the background work needs no
			// activity; only params[0] is sent.
			HttpSender httpSender = new HttpSender(
					GlobalApplication.getInstance(), HttpFactory.getInstance()
							.getHttpClient(), URL, HttpUtils
							.constructParameter(params[0]), null, false, true,
					null, new int[] { 0 });
			String result = httpSender.access();
			// access() returns the error text when the request fails, so a failure is passed on as
			// null.
			return httpSender.isErrorCaught() ? null : result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread; a null result here means the request failed.
			meRsponseListener.onResult(result);
		}

		private interface OnResponseListener {
			void onResult(String result);
		}

	}
	private void realSubmit(HashMap<String, String> params) {
		new ServiceTeamAddAsycTask(new ServiceTeamAddAsycTask.OnResponseListener() {

			@Override
			public void onResult(String result) {
				// The response can arrive after the fragment has left its activity; in that case
				// the result is dropped.
				if (getActivity() == null) {
					return;
				}
				// A null or blank response counts as failure, and the screen stays open for
				// another try.
				if (result == null || result.trim().equals("")) {
					Utils.showTip("修改失败！", false);
					return;
				}
				Utils.showTip("修改成功！", false);
				getActivity().onBackPressed();
			}
		}).execute(params);
	}

	private void setTime(View view) {
		// Passes today's date, formatted as yyyy-MM-dd, as the picker's max date, then shows the
		// picker with the clicked view as the caller.
		String date = mDateFormat.format(new Date());
		mDatePickerWidget1.setMaxDate(date);
		mDatePickerWidget1.setPickerCaller(view).showDatePicker();
	}

	public static AlertNewTeamServiceFragment newInstance(Bundle args) {
		// Creating the fragment here, rather than with the constructor, ensures onCreateView finds
		// its arguments.
		AlertNewTeamServiceFragment f = new AlertNewTeamServiceFragment();
		f.setArguments(args);
		return f;
	}

	@SuppressLint("SimpleDateFormat")
	public SparseArray<Object> makeDataSrc() {

		// Maps the team type field's view id to the key string the controller uses as that field's
		// data source; no other field gets an entry.
		SparseArray<Object> mDataSrc = new SparseArray<Object>();
		mDataSrc.put(R.id.fragment_add_serviceteam_team_type, "服务团队类型-插件");
		return mDataSrc;
	}
}
