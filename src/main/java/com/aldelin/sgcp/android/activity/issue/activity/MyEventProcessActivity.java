/*
 * Shows the processing history of one event as a vertical timeline. The event id comes from the
 * "id" extra in onCreate. Each onResume posts it as keyId, together with the current org id. The
 * "issueDealLogs" array in the reply is parsed into IssueLogNew objects, and bindData2View puts
 * them into the RecyclerView, hiding the empty view once at least one log is present.
 */
package com.aldelin.sgcp.android.activity.issue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.apache.http.message.BasicNameValuePair;

import com.aldelin.lib.util.JsonUtils;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.adapter.MyEventProcessAdapter;
import com.aldelin.sgcp.android.activity.issue.base.TitleBar;
import com.aldelin.sgcp.android.framework.BaseActivity;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.view.EmptyView;
import com.aldelin.sgcp.widget.view.TimelineDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEventProcessActivity extends BaseActivity implements TitleBar.OnBackCallable{

    /**
     * Event id read from the intent in onCreate, which runs before the first onResume that sends
     * the request.
     */
    private String mId;
    private RecyclerView mMyIssueProcessRv;
    private EmptyView mViewEmpty;

    public static void start(Context context ,String id){
        Intent intent = new Intent(context , MyEventProcessActivity.class);
        intent.putExtra("id" , id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_event_process);
        mId = getIntent().getStringExtra("id");
        new TitleBar.Builder(this)
                .enableOnBack()
                .addOnBackCallable(this)
                .setTitle("事件流程")
                .build();
        initView();
    }

    private void initView() {
        mMyIssueProcessRv = (RecyclerView) findViewById(R.id.rv_my_issue_process);
        mViewEmpty = (EmptyView) findViewById(R.id.empty_view);
        // The empty view starts out shown with its hint, so it stays visible until a non-empty log
        // list is bound.
        mViewEmpty.setEmptyHint("暂无流程数据");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume reloads the timeline whenever the user returns to this screen.
        requestProcess();
    }

    private void requestProcess() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("keyId", mId));
        params.add(new BasicNameValuePair("orgId",
                CommonUtils.getCurrentOrgId()));
        HttpSender sender = new HttpSender(this,
                HttpFactory.getInstance().getHttpClient(),
                getString(R.string.action_my_issue_process), params, null, false, true,
                new HttpCallback() {
                    @Override
                    public void onReceive(String result, int... tags) {
                        try {
                            JSONObject data = new JSONObject(result);
                            // getJSONArray throws JSONException when the key is missing or its
                            // value is not an array. That case falls into the catch below and
                            // leaves the view as it was.
                            JSONArray objectArray = data
                                    .getJSONArray("issueDealLogs");
                            // An empty array skips the conversion, so the empty view stays
                            // visible.
                            if (objectArray != null && objectArray.length() > 0) {
                                List<IssueLogNew> logsList = JsonUtils.jsonToObjList(objectArray.toString() , IssueLogNew.class);
                                bindData2View(logsList);
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed to the log. The user sees no tip,
                            // unlike in onFail.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String result, int... tags) {
                        Utils.showTip(result, false);
                    }
                }, 0);
        HttpFactory.getDialogInstance(this).execRequestShowProgress(sender);
    }

    private void bindData2View(List<IssueLogNew> logsList) {
        // The empty view is hidden only when at least one log arrives. The layout manager and
        // adapter are set on each such call; the decoration only on the first, before any adapter.
        if (logsList != null && logsList.size() > 0){
            mViewEmpty.setVisibility(View.GONE);
            mMyIssueProcessRv.setLayoutManager(new LinearLayoutManager(this));
            if (mMyIssueProcessRv.getAdapter() == null) {
                mMyIssueProcessRv.addItemDecoration(new TimelineDecoration());
            }
            mMyIssueProcessRv.setAdapter(new MyEventProcessAdapter(logsList));
        }
    }

    @Override
    public void onBack() {
        finish();
    }
}
