/*
 * Shows a paged, pull-to-refresh list of the user's own events, with actions to add, search, edit,
 * view, delete and comment. The adapter attached to the list does the loading; the activity only
 * sets its search parameters and asks it to reset and reload. Pull refresh, onResume and a
 * successful delete clear any filter, while the search dialog sets one. Edit, view and add open
 * MyEventActivity in the matching mode keyed by the information id. Delete goes through a
 * confirmation dialog and a network call. Comment opens MyEventEvaluateActivity with the issue id.
 */
package com.aldelin.sgcp.android.activity.issue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.aldelin.lib.dialog.DialogUtils;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.MyEventSearchDialog;
import com.aldelin.sgcp.android.activity.issue.adapter.MyEventListAdapter;
import com.aldelin.sgcp.android.activity.issue.base.AbsListAdapter;
import com.aldelin.sgcp.android.activity.issue.base.TitleBar;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.issue.GriderClueInformations;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.HashMap;

public class MyEventListActivity extends AppCompatActivity implements AbsListAdapter.onItemSimpleClickCallable<GriderClueInformations>,
        TitleBar.OnAddCallable, TitleBar.OnSearchCallable, MyEventListAdapter.OnCommentListener {

    private PullToRefreshListView mRefreshPull;
    private MyEventListAdapter mAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, MyEventListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_event_list);
        new TitleBar.Builder(this)
                .enableAdd()
                .enableSearch()
                .setTitle("列表")
                .addOnAddCallable(this)
                .addOnSearchCallable(this)
                .build();
        initView();
    }

    private void initView() {

        mRefreshPull = (PullToRefreshListView) findViewById(R.id.pull_refresh);
        // With loading on setAdapter turned off, the first load comes from refresh(), which
        // onResume calls each time the screen is shown.
        mRefreshPull.setLoadPageWhileSetAdapter(false);

        // The adapter gets the pull-to-refresh view itself and registers this activity for item
        // clicks and for comment clicks.
        mAdapter = new MyEventListAdapter(mRefreshPull);
        mAdapter.addOnItemClickCallable(this);
        mAdapter.addOnCommentListener(this);

        mRefreshPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(boolean byTouchEvent) {
                refresh();
            }
        });
        mRefreshPull.getRefreshableView().setAdapter(mAdapter);
    }

    /**
     * Passing null clears any search filter before the reload. So pull refresh, resume and a
     * successful delete all return to the unfiltered list.
     */
    private void refresh() {
        mAdapter.setSearchParams(null);
        mAdapter.resetAdapterAndRefresh();
        mRefreshPull.onRefreshComplete();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up changes made in MyEventActivity or the evaluation
        // screen once the user comes back.
        super.onResume();
        refresh();
    }

    @Override
    public void onEdit(GriderClueInformations obj) {
        // Edit, view and delete use informationId, while onComment below uses issueId.
        MyEventActivity.start(this, Action.Edit, String.valueOf(obj.getInformationId()));
    }

    @Override
    public void onView(GriderClueInformations obj) {
        MyEventActivity.start(this, Action.View, String.valueOf(obj.getInformationId()));
    }

    @Override
    public void onDelete(final GriderClueInformations obj) {
        DialogUtils.showConfirmDialog(this, "确认删除？", "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exeDeleteByNet(obj);
            }
        });
    }

    private void exeDeleteByNet(final GriderClueInformations obj) {
        HashMap<String, String> mParam = new HashMap<>();
        // The id is turned into a String by concatenating it with an empty string.
        mParam.put("infoId", "" + obj.getInformationId());
        HttpSender sender = new HttpSender(this, HttpFactory.getInstance().getHttpClient(),
                "/issue/issueNewMobileManage/deleteGriderInfo.json", HttpUtils.constructParameter(mParam), null, false, true,
                new HttpCallback() {
                    @Override
                    public void onReceive(String result, int... tags) {
                        // Only a body equal to "true" counts as success and triggers a reload. Any
                        // other body shows the delete-failed tip.
                        if ("true".equals(result)) {
                            Utils.showTip("删除成功", false);
                            refresh();
                        } else {
                            Utils.showTip("删除失败", false);
                        }
                    }

                    @Override
                    public void onFail(String result, int... tags) {
                        Utils.showTip(result, false);
                    }
                }, 0);
        HttpFactory.getDialogInstance(this).execRequestShowProgress(sender);
    }

    @Override
    public void onAdd() {
        MyEventActivity.start(this, Action.Add, "");
    }

    @Override
    public void onSearch() {
        final MyEventSearchDialog dialog = new MyEventSearchDialog(this);
        dialog.addOnSearchCallable(new MyEventSearchDialog.OnSearchCallable() {
            @Override
            public void onConfirmed(String status, String address, String startTime, String eEndTime) {
                // Only the dialog fields that are not empty become request keys. The status label
                // is turned into its numeric code by getEventStatusId before it is added.
                HashMap<String, String> searchParams = new HashMap<>();
                if (!TextUtils.isEmpty(address)) {
                    searchParams.put("griderClueInformationsVo.griderClueInformations.address", address);
                }
                if (!TextUtils.isEmpty(startTime)) {
                    searchParams.put("griderClueInformationsVo.acceptDateStart", startTime);
                }
                if (!TextUtils.isEmpty(eEndTime)) {
                    searchParams.put("griderClueInformationsVo.acceptDateEnd", eEndTime);
                }
                if (!TextUtils.isEmpty(status)) {
                    searchParams.put("griderClueInformationsVo.griderClueInformations.state", getEventStatusId(status));
                }
                // The filters are handed to the adapter before it resets and reloads, so the first
                // page that comes back is already filtered.
                mAdapter.setSearchParams(searchParams);

                mAdapter.resetAdapterAndRefresh();
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Maps the five status labels to the codes "0" to "4" in the order listed. Example: "已结案"
     * gives "2". Any other label gives "".
     */
    public String getEventStatusId(String status) {
        return "未受理".equals(status) ? "0" : "已受理".equals(status) ? "1" : "已结案".equals(status) ? "2" : "已办理".equals(status) ? "3" : "已回复".equals(status) ? "4" : "";
    }

    @Override
    public void onComment(GriderClueInformations issueBean) {
        // Evaluation is keyed by issueId rather than the informationId used by the other item
        // actions.
        MyEventEvaluateActivity.start(this , String.valueOf(issueBean.getIssueId()));
    }
}
