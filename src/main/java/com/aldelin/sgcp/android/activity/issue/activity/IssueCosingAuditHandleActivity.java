/*
 * Screen for handling an issue at the closing-audit stage. On each resume it asks the server which
 * handle operations the current user and org may perform for the given keyId. It then shows the
 * first allowed operation and its form fragment. The user can switch operation through a picker.
 * Submit validates the current fragment, merges its parameters with issueId and keyId, and posts
 * them to the endpoint matching the operation name. The operation name shown in
 * mHandleOperateInput decides both which fragment is built and which URL is used, so the two lists
 * of names must stay in step.
 */
package com.aldelin.sgcp.android.activity.issue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.aldelin.lib.dialog.DialogUtils;
import com.aldelin.lib.dialog.SingleOptionDialog;
import com.aldelin.lib.util.JsonUtils;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.IssueModuleHelper;
import com.aldelin.sgcp.android.activity.issue.base.TitleBar;
import com.aldelin.sgcp.android.activity.issue.bean.PendingIssueBtn;
import com.aldelin.sgcp.android.activity.issue.fragment.ClosingAuditHandleFragment;
import com.aldelin.sgcp.android.activity.issue.fragment.CountyLevelHandleFragment;
import com.aldelin.sgcp.android.activity.issue.fragment.IClosingAuditHandleContract;
import com.aldelin.sgcp.android.activity.issue.fragment.UnitHandleFragment;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.ViewUtil;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.InputView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueCosingAuditHandleActivity extends AppCompatActivity implements TitleBar.OnBackCallable, View.OnClickListener {

    private InputView mHandleOperateInput;
    private String mKeyId;
    private String mIssueId;
    private ArrayList<String> mPermissions;
    private Button mSubmitBtn;
    /**
     * The form fragment for the current operation. It is null until showHandleFragment matches one
     * of the three known names.
     */
    private IClosingAuditHandleContract mFragment;

    /**
     * keyId and issueId travel as intent extras and are read back in onCreate; keyId is used for
     * the permission request, and both are sent on submit.
     */
    public static void start(Activity context, String keyId, String issueId) {
        Intent intent = new Intent(context, IssueCosingAuditHandleActivity.class);
        intent.putExtra("keyId", keyId);
        intent.putExtra("issueId", issueId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_cosing_audit_handle);
        mKeyId = getIntent().getStringExtra("keyId");
        mIssueId = getIntent().getStringExtra("issueId");
        new TitleBar.Builder(this)
                .setTitle("办理")
                .enableOnBack()
                .addOnBackCallable(this)
                .build();
        initView();
    }

    private void initView() {
        mHandleOperateInput = (InputView) findViewById(R.id.input_handle_operate);
        mHandleOperateInput.setOnClickListener(this);
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first. Each return to this screen refetches
        // permissions and re-shows the first operation with a fresh fragment, replacing whatever
        // was typed into the previous one.
        requestHandlePermissions();
    }

    @Override
    public void onBack() {
        finish();
    }

    private void requestHandlePermissions() {
        HashMap<String, String> params = new HashMap<>();
        // The permission lookup is scoped by the current user id, the current org id and this
        // keyId.
        params.put("userId", CommonUtils.getCurrentUserId());
        params.put("dealOrgId", CommonUtils.getCurrentOrgId());
        params.put("keyId", mKeyId);
        HttpSender httpSender = new HttpSender(this, HttpFactory.getInstance().getHttpClient(),
                getString(R.string.action_cosing_audit_issue_permission), HttpUtils.constructParameter(params),
                null, false, true, new HttpCallback() {
            @Override
            public void onReceive(String result, int... tags) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // The response must hold a pendingIssueBtn object. If it is missing or the
                    // JSON is malformed, the exception is printed and mPermissions stays as it
                    // was.
                    JSONObject pendingIssueBtnObject = resultObject.getJSONObject("pendingIssueBtn");
                    PendingIssueBtn pendingIssueBtn = JsonUtils.jsonToObject(pendingIssueBtnObject.toString(), PendingIssueBtn.class);
                    mPermissions = IssueModuleHelper.initIssueCosingAuditPermissions(pendingIssueBtn);
                    // An empty or null list shows nothing, which leaves the operation field blank;
                    // submit then stops at the "please choose" tip.
                    if (mPermissions != null && mPermissions.size() > 0) {
                        showHandleFragment(mPermissions.get(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result, int... tags) {
                Utils.showTip(result, false);
            }
        }, new int[]{0});
        HttpFactory.getDialogInstance(this).execRequestShowProgress(httpSender);
    }

    private void showHandleFragment(String name) {
        // An empty name is ignored, so both the field and the current fragment stay as they were.
        if (!TextUtils.isEmpty(name)) {
            mHandleOperateInput.setContent(name);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Reset before matching, so a name matching none of the three branches leaves
            // mFragment null and the container unchanged, even though the field text was already
            // updated.
            mFragment = null;
            if ("结案审核".equals(name)) {
                // A new instance is built on every call, so switching operations discards the
                // previous form's input.
                mFragment = ClosingAuditHandleFragment.newInstance(null);
            } else if ("县级退办".equals(name)) {
                mFragment = CountyLevelHandleFragment.newInstance(null);
            } else if ("单位申请退办".equals(name)) {
                mFragment = UnitHandleFragment.newInstance(null);
            }
            if (mFragment != null) {
                // The cast is needed because mFragment is typed as the contract interface; each of
                // the three fragment classes must also be a support Fragment.
                transaction.replace(R.id.fragment_container, (Fragment) mFragment);
                transaction.commit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_handle_operate:
                // With no permissions loaded yet, the request is fired again instead of opening an
                // empty picker.
                if (mPermissions == null || mPermissions.size() == 0) {
                    requestHandlePermissions();
                    return;
                }
                DialogUtils.showSingleOptionDialog(this, mPermissions, "办理操作", new SingleOptionDialog.SingleOptionDialogListener() {
                    @Override
                    public void onSingleOptionItemSelected(String name, int position) {
                        showHandleFragment(name);
                    }
                });
                break;
            case R.id.btn_submit:
                // Quick repeat taps are ignored, which keeps one press from sending duplicate
                // requests.
                if (!ViewUtil.isFastClick(v)) {
                    submit();
                }
                break;
            default:
                break;
        }
    }

    private void submit() {
        if (TextUtils.isEmpty(mHandleOperateInput.getContent())) {
            Utils.showTip("请选择办理操作", false);
        } else {
            // The fragment validates its own required fields; on failure submit returns without a
            // message of its own.
            if (!mFragment.checkRequiredInput()) {
                return;
            }
            String url = "";
            // The fragment's parameters come first; operation.issueId and keyId are added
            // afterwards, so they overwrite any entries with the same keys.
            HashMap<String, String> params = mFragment.getAllInputParams();
            params.put("operation.issueId", mIssueId);
            params.put("keyId", mKeyId);
            if ("结案审核".equals(mHandleOperateInput.getContent())) {
                url = getString(R.string.action_issue_extensionCompleteApplyIssue);
            } else if ("县级退办".equals(mHandleOperateInput.getContent())) {
                // The two withdrawal operations share this endpoint and differ only in the
                // parameters their fragments supply.
                url = getString(R.string.action_issue_completePunshIssue);
            } else if ("单位申请退办".equals(mHandleOperateInput.getContent())) {
                url = getString(R.string.action_issue_completePunshIssue);
            }
            // Disabled while the request is in flight; both onReceive and onFail turn it back on.
            mSubmitBtn.setEnabled(false);
            HttpSender httpSender = new HttpSender(this, HttpFactory.getInstance().getHttpClient(),
                    url, HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {
                @Override
                public void onReceive(String result, int... tags) {
                    mSubmitBtn.setEnabled(true);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a true flag shows success and closes the screen. A false flag just
                        // re-enables the button with no tip, and a missing flag ends in the
                        // printed JSONException.
                        if (jsonObject.getBoolean("flag")) {
                            Utils.showTip("操作成功", false);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String result, int... tags) {
                    mSubmitBtn.setEnabled(true);
                    Utils.showTip(result, false);
                }
            }, new int[]{0});
            HttpFactory.getDialogInstance(this).execRequestShowProgress(httpSender);
        }
    }
}
