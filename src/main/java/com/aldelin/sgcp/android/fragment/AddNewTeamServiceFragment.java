/*
 * Form fragment for adding a service team, with fields for name, establishment date, summary and
 * team type. The team type value comes from a ViewBehavioralController configured for this screen.
 * The options menu drives the form: cancel asks before leaving, and submit validates the fields in
 * order, adds the organization and form values to the controller's request parameters, then posts
 * them in a background task after a confirmation. A successful reply shows a tip and goes back,
 * while a failed one shows a failure tip and keeps the form open. The date field opens a picker
 * capped at today, which writes its result into the field.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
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

public class AddNewTeamServiceFragment extends Fragment implements View.OnClickListener {
    private View mView;
    private InputView iv_team_name;
    private InputView iv_establishment_time;
    private InputView iv_summary;
    private DatePickerWidget mDatePickerWidget1;
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ViewBehavioralController mFactory;
    private InputView iv_teamtype;
    private final static String URL = "/serviceTeam/serviceTeamManage/addServiceTeam.json";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a GridActivity, because its support action bar is reached
        // through a cast. The home icon is hidden and the title set for this form.
        ActionBar ab = ((GridActivity) getActivity()).getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setTitle("增加服务团队");
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_issue_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_add_new_service_team, container, false);
        initView();
        initListener();
        // The controller is set up after the views exist. applyConfig binds the inflated layout to
        // the ServiceTeamNew configuration, and makeDataSrc gives it data keyed by view id.
        mFactory = new ViewBehavioralController() {
            @Override
            protected SparseArray<Object> getConvenientDataSource() {
                return makeDataSrc();
            }
        };
        mFactory.applyConfig(mView, "ServiceTeamNew");
        // Without this call the menu built in onCreateOptionsMenu would not be shown.
        setHasOptionsMenu(true);
        return mView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean hasHandle = false;
        switch (item.getItemId()) {
            case R.id.issue_menu_cancel:
                TipDialog dialog = TipDialog.getInstance();
                dialog.setCancelable(false);
                dialog.setTitle("还未添加，确定退出？")
                        .addClickListener(new TipDialog.OnClickListener() {

                            @Override
                            public void onConfirm() {
                                getActivity().onBackPressed();
                            }

                            @Override
                            public void onCancle() {
                            }
                        })
                        .show(getActivity().getFragmentManager(), "Cancle");
                // Only cancel is marked as handled. For submit, hasHandle stays false, so the item
                // is also passed to the superclass after submit runs.
                hasHandle = true;
                break;
            case R.id.issue_menu_submit:
                submit();
                break;
        }
        if (!hasHandle) {
            hasHandle = super.onOptionsItemSelected(item);
        }
        return hasHandle;
    }

    private void initListener() {
        iv_establishment_time.setOnClickListener(this);
        iv_teamtype.setOnClickListener(this);
    }

    private void initView() {
        iv_team_name = (InputView) mView.findViewById(R.id.fragment_add_serviceteam_team_name);
        iv_establishment_time = (InputView) mView
                .findViewById(R.id.fragment_add_serviceteam_establishment_time);
        iv_summary = (InputView) mView.findViewById(R.id.fragment_add_serviceteam_inputview_summary);
        iv_teamtype = (InputView) mView.findViewById(R.id.fragment_add_serviceteam_team_type);
        // The picker writes into whatever view was passed as its caller, so that view must be an
        // EditText or the cast fails. Cancelling the picker clears the field instead of keeping
        // the old date.
        mDatePickerWidget1 = new DatePickerWidget(getActivity()) {

            @Override
            public void onDatePicked(String date, View caller) {
                super.onDatePicked(date, caller);
                EditText et = (EditText) caller;
                et.setText(date);
            }

            @Override
            public void onCanceled(View caller) {
                super.onCanceled(caller);
                EditText et = (EditText) caller;
                et.setText("");
            }
        };
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.fragment_add_serviceteam_establishment_time:
                setTime(arg0);
                break;
            // The team type field has no action here; it falls through to default and does nothing
            // in this method.
            case R.id.fragment_add_serviceteam_team_type:
            default:
                break;
        }
    }

    private void submit() {
        // Starts from the controller's parameters, which must already hold the team type id, and
        // adds the form fields to that same map.
        HashMap<String, String> params = (HashMap<String, String>) mFactory.getRequestParams();
        String team_name = iv_team_name.getText();
        String establishment_time = iv_establishment_time.getContent();
        String summary = iv_summary.getContent();
        String type=params.get("serviceTeam.teamType.id");
        // Checks run in a fixed order and stop at the first failure: type, then name, then date,
        // then summary. Each value is trimmed first, so one made only of spaces counts as empty.
        if (type == null || type.trim().equals("")) {
            Utils.showTip("请选择团队类别！", false);
            return;
        }
        if (team_name.trim().equals("")) {
            Utils.showTip("请输入团队名称！", false);
            return;
        }
        if (establishment_time.trim().equals("")) {
            Utils.showTip("请输入成立时间！", false);
            return;
        }
        if (summary.trim().equals("")) {
            Utils.showTip("请输入简历！", false);
            return;
        }
        // The organization id is read from the currently selected organization at the moment of
        // submitting.
        params.put("serviceTeam.org.id", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "");
        params.put("serviceTeam.teamName", team_name);
        params.put("serviceTeam.buildDate", establishment_time);
        params.put("serviceTeam.remark", summary);
        TipDialog dialog = TipDialog.getInstance();
        dialog.setCancelable(false);
        dialog.setTitle("确认提交？")
                .addClickListener(new TipDialog.OnClickListener() {
                    @Override
                    public void onConfirm() {
                        // Nothing is sent until the user confirms; cancelling leaves the form as
                        // it is.
                        realSubmit(params);
                    }

                    @Override
                    public void onCancle() {
                    }
                })
                .show(getActivity().getFragmentManager(), "submit");

    }

    private void realSubmit(HashMap<String, String> params) {
        new ServiceTeamAddAsycTask(new ServiceTeamAddAsycTask.OnResponseListener() {

            @Override
            public void onResult(String msg) {
                // The reply can arrive after the fragment has left its activity; in that case
                // nothing is shown and no navigation happens.
                if (getActivity() == null) {
                    return;
                }
                if (msg == null) {
                    Utils.showTip("提交失败！", false);
                    return;
                }
                Utils.showTip("提交成功！", false);
                getActivity().onBackPressed();
            }
        }).execute(params);
    }


    /**
     * Sends the form on a background thread and reports the reply on the UI thread through
     * OnResponseListener. Only the first parameter map passed to execute is sent.
     */
    private static class ServiceTeamAddAsycTask extends AsyncTask<HashMap<String, String>, Integer, String> {
        private final OnResponseListener meRsponseListener;

        public ServiceTeamAddAsycTask(OnResponseListener meRsponseListener) {
            this.meRsponseListener = meRsponseListener;
        }

        @Override
        protected String doInBackground(HashMap<String, String>[] paramArrayOfHashMap) {
            // Built with the application context rather than the fragment's activity, and posts to
            // the fixed add-team URL.
            HttpSender sender = new HttpSender(GlobalApplication.getInstance(), HttpFactory
                    .getInstance().getHttpClient(), URL, HttpUtils.constructParameter(paramArrayOfHashMap[0]), null, false, true,
                    null, 0);
            final String msg = sender.access();
            // access() returns the error text when the request fails, so a failure is passed on as
            // null.
            return sender.isErrorCaught() ? null : msg;
        }

        @Override
        protected void onPostExecute(String s) {
            // onResult runs for every finished request; a failed one passes null, and realSubmit
            // then shows the failure tip.
            meRsponseListener.onResult(s);
        }

        private interface OnResponseListener {
            void onResult(String msg);
        }

    }

    private void setTime(View view) {
        // The picker's upper limit is today's date formatted as yyyy-MM-dd, and it is set anew on
        // every open.
        String today = mDateFormat.format(new Date());
        mDatePickerWidget1.setMaxDate(today);
        mDatePickerWidget1.setPickerCaller(view).showDatePicker();
    }

    public static AddNewTeamServiceFragment newInstance() {
        return new AddNewTeamServiceFragment();
    }

    /**
     * Maps the team type field's view id to the value the controller uses for that field.
     */
    private SparseArray makeDataSrc() {
        SparseArray mDataSrc = new SparseArray();
        mDataSrc.put(R.id.fragment_add_serviceteam_team_type, "服务团队类型-插件");
        return mDataSrc;
    }
}
