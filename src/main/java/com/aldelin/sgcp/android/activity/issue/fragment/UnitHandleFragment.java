/*
 * Unit-level handling form with a single withdrawal-reason field. checkRequiredInput rejects an
 * empty reason and shows a tip. getAllInputParams sends the reason, the current user's data and a
 * fixed five-day deadline.
 */
package com.aldelin.sgcp.android.activity.issue.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.widget.InputView;

import java.util.HashMap;

/**
 * 单位办理：填写退办理由
 */
public class UnitHandleFragment extends Fragment implements IClosingAuditHandleContract {
    private InputView mWithdrawalReasonInput;
    /**
     * Reused by every getAllInputParams call, so each call returns this same instance and the next
     * call overwrites it.
     */
    private final HashMap<String, String> mParams = new HashMap<>();

    public static UnitHandleFragment newInstance(Bundle args) {
        UnitHandleFragment fragment = new UnitHandleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unit_handle, container, false);
        initView(view);
        return view;
    }

    private void initView(@NonNull View itemView) {
        mWithdrawalReasonInput = (InputView) itemView.findViewById(R.id.input_withdrawal_reason);
    }

    @Override
    public boolean checkRequiredInput() {
        // An empty or null reason fails the check.
        if (TextUtils.isEmpty(mWithdrawalReasonInput.getContent())) {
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
        // Always five days here, the same value CountyLevelHandleFragment sends for its longest
        // option and for any label it does not recognise.
        mParams.put("operation.deadlineDays", "5");
        return mParams;
    }
}
