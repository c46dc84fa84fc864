/*
 * Lets the user give a verdict on one issue, either pass or not pass, and posts it to the server
 * together with a comment text. The issue id arrives as an intent extra and is read again when the
 * request is built. initActivity sets up the title bar, the views and the listener; onOptionClick
 * records the ids chosen for the two opinion fields; onSubmit checks the input, adds the issue
 * fields to the inherited mFactory parameters and sends them. Choosing pass or not pass shows or
 * hides the opinion block and the content title, and also decides which fields are sent.
 */
package com.aldelin.sgcp.android.activity.issue.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.lib.dialog.DialogUtils;
import com.aldelin.lib.dialog.SingleOptionDialog;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.base.BaseEditExtGridActivity;
import com.aldelin.sgcp.android.activity.issue.base.TitleBar;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.InputView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyEventEvaluateActivity extends BaseEditExtGridActivity implements TitleBar.OnBackCallable, TitleBar.OnSubmitCallable, View.OnClickListener {
    private InputView mIsPassInput;
    private LinearLayout mAttitudeLl;
    private EditText mContentEdit;
    private TextView mContentTitleTv;

    /**
     * Ids chosen for the work-attitude and handling-result opinions. Each stays null until
     * onOptionClick stores a pick. onSubmit requires both only when the verdict is pass.
     */
    private String workAttitudeId;
    private String handleAttitudeId;

    /**
     * Stores the id under "issueId", the same key prepareMyIssueCommentParams reads back from the
     * intent when it builds the request.
     */
    public static void start(Activity context , String id) {
        Intent intent = new Intent(context, MyEventEvaluateActivity.class);
        intent.putExtra("issueId" , id);
        context.startActivity(intent);
    }

    @Override
    protected void initActivity() {
        super.initActivity();
        new TitleBar.Builder(this)
                .enableOnBack()
                .enableSubmit()
                .addOnBackCallable(this)
                .addOnSubmitCallable(this)
                .setTitle("核验").build();
        // initView must run before initListener, because the listener is attached to mIsPassInput,
        // which initView looks up.
        initView();
        initListener();
        initViewConfig();
    }

    private void initListener() {
        mIsPassInput.setOnClickListener(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_my_event_evaluate;
    }

    private void initView() {
        mIsPassInput = (InputView) findViewById(R.id.input_is_pass);
        // The verdict starts as pass. The visible opinion block and the default hint below match
        // the pass branch of the choice dialog in onClick.
        mIsPassInput.setContent("通过");
        mAttitudeLl = (LinearLayout) findViewById(R.id.ll_attitude);
        mContentEdit = (EditText) findViewById(R.id.edit_content);
        mContentTitleTv = (TextView) findViewById(R.id.tv_content_title);
        mContentEdit.setHint("请输入评价...");
    }

    @Override
    protected String getConfigName() {
        return "Evaluate_My_Issue";
    }

    @Override
    protected SparseArray<Object> makeDataSrc() {
        // Both opinion field ids are mapped to the same label string.
        SparseArray<Object> dataSrc = new SparseArray<>();
        dataSrc.put(R.id.work_attitude , "反映人意见");
        dataSrc.put(R.id.handle_attitude , "反映人意见");
        return dataSrc;
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onSubmit() {
        if (TextUtils.isEmpty(mIsPassInput.getContent())) {
            toast("请选择是否通过");
            return;
        } else {
            if (TextUtils.equals("通过" , mIsPassInput.getContent())) {
                if (TextUtils.isEmpty(workAttitudeId)) {
                    toast("请选择工作态度意见");
                    return;
                }
                if (TextUtils.isEmpty(handleAttitudeId)) {
                    toast("请选择办理结果意见");
                    return;
                }
            }
            // The same empty-text check asks for an evaluation when the verdict is pass and for a
            // reason when it is not pass.
            if (TextUtils.isEmpty(mContentEdit.getText().toString())) {
                if ("通过".equals(mIsPassInput.getContent())) {
                    toast("请输入评价内容");
                } else {
                    toast("请输入不通过原因");
                }
                return;
            }
        }

        // The inherited factory supplies the base parameters and can reject them. The issue fields
        // are added only after that, so they overwrite any base keys with the same name.
        Map<String, String> requestParams = mFactory.getRequestParams();
        if (!mFactory.validateRequestParams(requestParams)) {
            return;
        }
        prepareMyIssueCommentParams(requestParams);

        HttpSender sender = new HttpSender(this, HttpFactory.getInstance().getHttpClient(), getString(R.string.action_my_issue_evaluates),
                HttpUtils.constructParameter(requestParams), null, false, true, new HttpCallback() {
            @Override
            public void onReceive(String result, int... tags) {
                // Success is judged by "true" appearing anywhere in the response body. Any other
                // reply leaves the screen open and shows nothing.
                if (result.contains("true")) {
                    Utils.showTip("操作成功!" , false);
                    // Sets RESULT_OK before finishing, so a caller that used
                    // startActivityForResult can tell that the submit went through.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFail(String result, int... tags) {
                Utils.showTip(result , false);
            }
        }, 0);
        HttpFactory.getDialogInstance(this).execRequestShowProgress(sender);
    }

    /**
     * Pass sends flag "1" with both opinion ids. Not pass sends flag "0" and no opinion ids, so
     * the content field then carries the reason. The issue id is the extra set by start.
     */
    private void prepareMyIssueCommentParams(Map<String, String> requestParams) {
        requestParams.put("userId" , CommonUtils.getCurrentUserId());
        requestParams.put("operation.mobile" , CommonUtils.getCurrentUserMobile());
        requestParams.put("operation.issueId" , getIntent().getStringExtra("issueId"));
        requestParams.put("operation.content" , mContentEdit.getText().toString());
        requestParams.put("operation.dealUserName" , CommonUtils.getCurrentUserNickName());
        requestParams.put("dealOrgId" , CommonUtils.getCurrentOrgId());
        if (TextUtils.equals("通过" , mIsPassInput.getContent())) {
            requestParams.put("operation.flag" , "1");
            requestParams.put("operation.managementOpinionId" , handleAttitudeId);
            requestParams.put("operation.serviceAttitudeOpinionId" , workAttitudeId);
        } else {
            requestParams.put("operation.flag" , "0");
        }
    }

    @Override
    public void onOptionClick(String key , int position , String id , String name) {
        // The keys are compared against the same names as the R.id fields used in makeDataSrc. Any
        // other key is ignored.
        if (key.equals("work_attitude")) {
            workAttitudeId = id;
        } else if (key.equals("handle_attitude")) {
            handleAttitudeId = id;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_is_pass) {
            List<String> list = new ArrayList<String>();
            list.add("通过");
            list.add("不通过");
            // Changing the verdict does not clear ids that were already chosen. After a switch to
            // not pass they stay in the fields but are not sent, because
            // prepareMyIssueCommentParams adds them only on pass.
            DialogUtils.showSingleOptionDialog(this, list, "是否通过？", new SingleOptionDialog.SingleOptionDialogListener() {
                @Override
                public void onSingleOptionItemSelected(String name, int position) {
                    mIsPassInput.setContent(name);
                    if (TextUtils.equals("通过" , name)) {
                        mAttitudeLl.setVisibility(View.VISIBLE);
                        mContentTitleTv.setVisibility(View.VISIBLE);
                        mContentEdit.setHint("请输入评价...");
                    } else {
                        mAttitudeLl.setVisibility(View.GONE);
                        mContentTitleTv.setVisibility(View.GONE);
                        mContentEdit.setHint("请输入不通过原因...");
                    }
                }
            });
        }
    }
}
