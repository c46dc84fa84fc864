/*
 * Closing-audit form: the user types a feedback person and an evaluation, and picks a
 * work-attitude opinion and a handling-result opinion from a property-dictionary dialog. Each pick
 * stores the chosen PropertyDict and shows its name. Picking "其他" reveals the matching free-text
 * field, and any other pick hides it. checkRequiredInput must return true before getAllInputParams
 * is called, because that method dereferences both stored dicts to build the request parameters
 * from the form and the current user's data.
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
import com.aldelin.sgcp.android.activity.issue.IssueModuleHelper;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.widget.InputView;

import java.util.HashMap;

/**
 * 结案审核：填写反馈人、评价内容，并选择工作态度与办理结果意见
 */

public class ClosingAuditHandleFragment extends Fragment implements View.OnClickListener, IClosingAuditHandleContract {

    private InputView mFeedbackPeopleInput;
    private InputView mWorkAttitudeInput;
    private InputView mHandleAttitudeInput;
    private InputView mEvaluateInput;
    private InputView mWorkAttitudeOtherInput;
    private InputView mHandleAttitudeOtherInput;
    /**
     * Reused by every getAllInputParams call, so each call returns this same instance and the next
     * call overwrites it.
     */
    private final HashMap<String, String> mParams = new HashMap<>();
    /**
     * Stay null until the user picks from the matching dialog; only their ids are sent, and the
     * field text just shows the name.
     */
    private PropertyDict mWorkAttitudeDict;
    private PropertyDict mHandleAttitudeDict;

    /**
     * Only attaches the given arguments; nothing in this class reads them.
     */
    public static ClosingAuditHandleFragment newInstance(Bundle args) {
        ClosingAuditHandleFragment fragment = new ClosingAuditHandleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_closing_audit_handle, container, false);
        initView(view);
        return view;
    }


    private void initView(@NonNull View itemView) {
        mFeedbackPeopleInput = (InputView) itemView.findViewById(R.id.input_feedback_people);
        mWorkAttitudeInput = (InputView) itemView.findViewById(R.id.input_work_attitude);
        // Only the two opinion fields get click handlers, because their content is filled from the
        // dialog rather than typed.
        mWorkAttitudeInput.setOnClickListener(this);
        mHandleAttitudeInput = (InputView) itemView.findViewById(R.id.input_handle_attitude);
        mHandleAttitudeInput.setOnClickListener(this);
        mEvaluateInput = (InputView) itemView.findViewById(R.id.input_evaluate);
        mWorkAttitudeOtherInput = (InputView) itemView.findViewById(R.id.input_work_attitude_other);
        mHandleAttitudeOtherInput = (InputView) itemView.findViewById(R.id.input_handle_attitude_other);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_work_attitude:
                IssueModuleHelper.showPropertyDictDialog(getActivity(), "反映人意见", new IssueModuleHelper.OnPropertyDictCallable() {
                    @Override
                    public void onSelectedPropertyDict(String name, PropertyDict propertyDict) {
                        mWorkAttitudeDict = propertyDict;
                        mWorkAttitudeInput.setContent(name);
                        // Choosing "其他" shows the custom-opinion field and any other choice hides
                        // it; text already typed there stays but is sent only while "其他" is the
                        // shown choice.
                        if ("其他".equals(name)) {
                            mWorkAttitudeOtherInput.setVisibility(View.VISIBLE);
                        } else {
                            mWorkAttitudeOtherInput.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            case R.id.input_handle_attitude:
                IssueModuleHelper.showPropertyDictDialog(getActivity(), "反映人意见", new IssueModuleHelper.OnPropertyDictCallable() {
                    @Override
                    public void onSelectedPropertyDict(String name, PropertyDict propertyDict) {
                        mHandleAttitudeDict = propertyDict;
                        mHandleAttitudeInput.setContent(name);
                        // Same show/hide rule as the work-attitude pick, applied to the
                        // handling-result "other" field.
                        if ("其他".equals(name)) {
                            mHandleAttitudeOtherInput.setVisibility(View.VISIBLE);
                        } else {
                            mHandleAttitudeOtherInput.setVisibility(View.GONE);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Fields are checked in a fixed order and only the first failure shows a tip; for example, an
     * empty feedback person and an empty evaluation give just the feedback-person tip. An opinion
     * counts as chosen only if its field has text and a dict was stored, which covers the getId
     * calls in getAllInputParams.
     */
    @Override
    public boolean checkRequiredInput() {
        if (TextUtils.isEmpty(mFeedbackPeopleInput.getContent())) {
            Utils.showTip("反馈人不能为空", false);
        } else if (TextUtils.isEmpty(mEvaluateInput.getContent())) {
            Utils.showTip("评价内容不能为空", false);
        } else if (TextUtils.isEmpty(mWorkAttitudeInput.getContent()) || mWorkAttitudeDict == null) {
            Utils.showTip("请选择工作态度意见", false);
        } else if (TextUtils.isEmpty(mHandleAttitudeInput.getContent()) || mHandleAttitudeDict == null) {
            Utils.showTip("请选择办理结果意见", false);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public HashMap<String, String> getAllInputParams() {
        // Cleared first so keys from an earlier call, such as an "other" opinion no longer chosen,
        // do not linger.
        mParams.clear();
        mParams.put("userId", CommonUtils.getCurrentUserId());
        mParams.put("dealOrgId", CommonUtils.getCurrentOrgId());
        mParams.put("operation.mobile", CommonUtils.getCurrentUserMobile());
        mParams.put("operation.content", mEvaluateInput.getContent());
        mParams.put("operation.dealUserName", CommonUtils.getCurrentUserNickName());
        mParams.put("issueConfirmationApi.feedbackPerson", mFeedbackPeopleInput.getContent());
        // Needs checkRequiredInput to have passed; with no opinion picked the dict is null and
        // this call throws.
        mParams.put("issueConfirmationApi.serviceAttitudeOpinionId", mWorkAttitudeDict.getId());
        mParams.put("issueConfirmationApi.managementOpinionId", mHandleAttitudeDict.getId());
        // The custom text is added only when the shown choice is "其他" and the text is non-empty;
        // otherwise the key is left out rather than sent empty.
        if ("其他".equals(mWorkAttitudeInput.getContent()) && !TextUtils.isEmpty(mWorkAttitudeOtherInput.getContent())) {
            mParams.put("issueConfirmationApi.attitudeOpinionOther", mWorkAttitudeOtherInput.getContent());
        }
        if ("其他".equals(mHandleAttitudeInput.getContent()) && !TextUtils.isEmpty(mHandleAttitudeOtherInput.getContent())) {
            mParams.put("issueConfirmationApi.managementOpinionOther", mHandleAttitudeOtherInput.getContent());
        }
        return mParams;
    }
}
