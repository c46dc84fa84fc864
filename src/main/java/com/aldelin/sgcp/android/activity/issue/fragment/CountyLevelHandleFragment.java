/*
 * County-level handling form: the user picks a delay of one, three or five days from a
 * single-option dialog and types a withdrawal reason. checkRequiredInput requires both fields.
 * getAllInputParams maps the delay label to a day count and returns it as request parameters,
 * together with the reason and the current user's data.
 */
package com.aldelin.sgcp.android.activity.issue.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelin.lib.dialog.DialogUtils;
import com.aldelin.lib.dialog.SingleOptionDialog;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.widget.InputView;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 县级办理：选择延期时间并填写退办理由
 */

public class CountyLevelHandleFragment extends Fragment implements IClosingAuditHandleContract, View.OnClickListener {
    private InputView mDelayTimeInput;
    private InputView mWithdrawalReasonInput;
    /**
     * Reused by every getAllInputParams call, so each call returns this same instance and the next
     * call overwrites it.
     */
    private final HashMap<String, String> mParams = new HashMap<>();

    public static CountyLevelHandleFragment newInstance(Bundle args) {
        CountyLevelHandleFragment fragment = new CountyLevelHandleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_county_level_handle, container, false);
        initView(view);
        return view;
    }

    private void initView(@NonNull View itemView) {
        mDelayTimeInput = (InputView) itemView.findViewById(R.id.input_delay_time);
        mWithdrawalReasonInput = (InputView) itemView.findViewById(R.id.input_withdrawal_reason);
        // Only the delay field is clickable; its text comes from the option dialog, so
        // getDelayDays normally sees one of the three labels.
        mDelayTimeInput.setOnClickListener(this);
    }

    @Override
    public boolean checkRequiredInput() {
        // Only the first missing field gets a tip; the delay is checked before the reason.
        if (TextUtils.isEmpty(mDelayTimeInput.getContent())) {
            Utils.showTip("请输入延期时间", false);
        } else if (TextUtils.isEmpty(mWithdrawalReasonInput.getContent())) {
            Utils.showTip("请输入退办理由", false);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public HashMap<String, String> getAllInputParams() {
        // Cleared and refilled on each call, so no key from an earlier call survives.
        mParams.clear();
        mParams.put("userId", CommonUtils.getCurrentUserId());
        mParams.put("dealOrgId", CommonUtils.getCurrentOrgId());
        mParams.put("operation.mobile", CommonUtils.getCurrentUserMobile());
        mParams.put("operation.content", mWithdrawalReasonInput.getContent());
        mParams.put("operation.dealUserName", CommonUtils.getCurrentUserNickName());
        mParams.put("operation.deadlineDays", getDelayDays(mDelayTimeInput.getContent()));
        return mParams;
    }

    /**
     * Maps a delay label to a day count: "一天" gives "1", "三天" gives "3", and "五天" gives "5". Any
     * other text, including null or empty, also falls back to "5".
     */
    private String getDelayDays(String days) {
        if ("一天".equals(days)) {
            return "1";
        } else if ("三天".equals(days)) {
            return "3";
        } else if ("五天".equals(days)) {
            return "5";
        }
        return "5";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_delay_time:
                // These labels must match the strings compared in getDelayDays; an option added
                // here but not there would be sent as five days.
                DialogUtils.showSingleOptionDialog(getActivity(), Arrays.asList("一天", "三天", "五天"), "延期时间选择",
                        new SingleOptionDialog.SingleOptionDialogListener() {
                            @Override
                            public void onSingleOptionItemSelected(String name, int position) {
                                mDelayTimeInput.setContent(name);
                            }
                        });
                break;
        }
    }
}
