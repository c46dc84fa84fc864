/*
 * Drives a form for acting on one issue step: the user picks an operation type from a list the
 * server allows, the form reshapes for that type, and submit checks that type's fields and posts
 * them with attachments and voice recordings. onCreate reads the issue from the arguments and
 * requests the button permissions; the reply fills mPermissions, which the operation dialog
 * offers. Choosing an operation sets mAction, the request action later posted, and shows or hides
 * field groups. The unit and contact pickers store the chosen ids in shared StringBuilders that
 * submit reads. Attachment files are renamed on disk to URL-encoded names before upload and
 * renamed back once the request ends or the size check fails.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;

import com.aldelin.lib.dialog.DatePickerDialog;
import com.aldelin.lib.dialog.DialogUtils;
import com.aldelin.lib.dialog.SingleOptionDialog;
import com.aldelin.lib.util.JsonUtils;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.IssueModuleHelper;
import com.aldelin.sgcp.android.activity.issue.bean.IssueBtnPermission;
import com.aldelin.sgcp.android.activity.issue.bean.UnitBean;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.ViewUtil;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.sound_recorder.MP3Recorder;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the submit button and every picker field in initView, so
 * one onClick dispatches them all by view id.
 */
public class IssueHandleFragment extends Fragment implements View.OnClickListener {

    /**
     * Issue passed in the arguments; its id and its step id go into every request, so it must be
     * present before permissions are requested or the form is submitted.
     */
    private Issue mIssue;
    private Button mSubmitBtn;

    /**
     * handleType holds the chosen operation label, which submit and several pickers branch on.
     * hostUnit shows the current user's organisation name and is made visible only by the 办结
     * choice. endTime is the date field whose title changes with each operation.
     */
    private InputView handleType, hostUnit, endTime;
    /**
     * mHandleLl groups the fields shown only for 办理; mAssignLl groups the unit and contact fields
     * shown only for 交办 and 转办.
     */
    private LinearLayout mHandleLl, mAssignLl;
    private InputView mIsImportanceInput,//是否要件
            mSpecialOperationInput,//特事特办
            mHostUnitInput,//主办单位
            mHostContactsInput,//主办联系人
            mJointlyUnitInput,//协办单位
            mJointlyContactsInput,//协办联系人
            mEndDaysInput,//办理期限
            mDelayInput,//延期时间
            mHandleName,//处理人名称
            mHandleMobile,//处理人电话
            mLeadershipOpinionInput, mUndertakeDepartInput, mFeedbackModeInput, mOpinionsWorkAttitudeInput,
            mIssuingLeadershipInput, mStartTimeInput, mFeedBackOtherInput, mAttitudeOtherInput;
    /**
     * Its checked state is mirrored into IsJointEnforcement by the listener set in initView.
     */
    private CheckBox mIsJointEnforcementCb;
    /**
     * Set in onAttach; the cast requires the host activity to be a GridActivity, otherwise a
     * ClassCastException is thrown there.
     */
    private GridActivity mBaseContext;
    private AttachmentView mAttachmentView;
    private DatePickerWidget mDatePickerWidget;
    /**
     * mAction starts as the generic handle action and is replaced whenever an operation is chosen;
     * submit posts to it. mFileNameWithoutPath is the directory prefix of the first non-empty
     * attachment, computed once and reused for every rename. mIssueType selects which permission
     * endpoint and reply key are used.
     */
    private String mAction, mFileNameWithoutPath, mIssueType;
    /**
     * Original attachment names, indexed like mFiles; an entry stays null for a zero-length file
     * so restoreFileNames skips it.
     */
    private String[] oldFileNames;
    /**
     * When true, submit adds the jointly unit and contact ids for 交办 and 转办.
     */
    private boolean IsJointEnforcement;
    private View mContentView;
    /**
     * Combines a text opinion with voice recordings; the text becomes operation.content and each
     * recording is uploaded as a file.
     */
    private InputViewWithMP3Recorder mRecorder;
    /**
     * Dictionary entry picked for the feedback mode; its id is sent for 办理.
     */
    private PropertyDict mFeedbackModeDict;
    /**
     * Dictionary entry picked for the work attitude opinion; its id is sent for 办理 unless the user
     * is in a functional department.
     */
    private PropertyDict mWorkAttitudeOpinionDict;

    /**
     * Snapshot of the attachment list taken by the last addAllFiles call; it pairs index by index
     * with oldFileNames so names can be restored later.
     */
    private ArrayList<File> mFiles = new ArrayList<File>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached so setActionBarLayout can reach the support action bar later.
        mBaseContext = (GridActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments bundle mIssue stays null and no permissions are requested, so the
        // operation dialog will retry the request when opened.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIssue = (Issue) bundle.getSerializable("issue");
            mIssueType = bundle.getString("issueType");
            // Called before any view exists; the reply arrives asynchronously and fills
            // mPermissions, which the operation dialog reads later.
            requestOperationPermissions();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters come from the inflated layout
        // alone.
        mContentView = inflater.inflate(R.layout.fragment_issue_handle, null);
        ((GridActivity) getActivity()).mTitle = getActivity().getString(R.string.issue_handle);
        // Must run after mContentView is set because every lookup in initView goes through it.
        initView();
        return mContentView;
    }


    private void initView() {
        // Default action, which the 上报 choice also keeps.
        mAction = getString(R.string.action_issue_handle);

        mAttachmentView = (AttachmentView) mContentView.findViewById(R.id.issue_attachment_handle);
        // Gives the attachment view this fragment; onActivityResult here handles its image-browse
        // and camera request codes.
        mAttachmentView.setFragment(this);

        /* 添加自定义的menu */
        View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
        // Assumes the host has a support action bar; setActionBarLayout returns null otherwise and
        // this lookup would fail.
        TextView titleTextView = (TextView) actionBarView.findViewById(R.id.moodlog_title);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.issue_handle);
        // The add slot of the shared bar layout is reused as a cancel button;
        // ViewMenuClickListener finishes the activity for this id.
        ImageView issue_cancle = (ImageView) actionBarView.findViewById(R.id.moodlog_addId);
        issue_cancle.setImageResource(R.drawable.cancel);
        issue_cancle.setOnClickListener(new ViewMenuClickListener());
        // The search, spinner and icon slots of the shared bar layout are hidden, leaving only the
        // title and cancel button.
        ImageView issue_submit = (ImageView) actionBarView.findViewById(R.id.moodlog_searchId);
        issue_submit.setVisibility(View.GONE);
        Spinner spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
        spinner.setVisibility(View.GONE); // 隐藏分类
        ImageView issue_icon = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
        issue_icon.setVisibility(View.GONE);

        // handleType is clickable rather than typed into; the click opens the operation dialog.
        handleType = (InputView) mContentView.findViewById(R.id.handle_type);
        mHandleName = (InputView) mContentView.findViewById(R.id.issue_handler);
        mHandleMobile = (InputView) mContentView.findViewById(R.id.handler_phone);
        handleType.setOnClickListener(this);
        endTime = (InputView) mContentView.findViewById(R.id.end_time);
        endTime.setOnClickListener(this);
        mRecorder = (InputViewWithMP3Recorder) mContentView.findViewById(R.id.iv_recorder);

        // hostUnit is read-only and starts hidden; its content is fixed to the current user's
        // organisation and only the 办结 branch shows it.
        hostUnit = (InputView) mContentView.findViewById(R.id.host_unit);
        hostUnit.setEnabled(false);
        hostUnit.setVisibility(View.GONE);
        hostUnit.setContent(CommonVariable.currentUser.getOrganization().getOrgName());
        // Handler name and phone are prefilled from the current user and sent as
        // operation.dealUserName and operation.mobile.
        mHandleName.setContent(CommonVariable.currentUser.getName());
        mHandleMobile.setContent(CommonVariable.currentUser.getMobile());
        hostUnit.setOnClickListener(this);
        // Callers handed to this widget must be EditText views, since both callbacks cast the
        // caller; picking writes the date, cancelling clears it.
        mDatePickerWidget = new DatePickerWidget(getActivity()) {
            @Override
            public void onDatePicked(String date, View caller) {
                super.onDatePicked(date, caller);
                ((EditText) caller).setText(date);
            }

            @Override
            public void onCanceled(View caller) {
                super.onCanceled(caller);
                ((EditText) caller).setText("");
            }
        };

        mIsImportanceInput = (InputView) mContentView.findViewById(R.id.input_is_importance);
        // Defaults to 否; submit maps any content other than 是 to businessApi.isImportantDocument
        // false.
        mIsImportanceInput.setContent("否");
        mIsImportanceInput.setOnClickListener(this);

        mSpecialOperationInput = (InputView) mContentView.findViewById(R.id.input_special_operation);
        // Defaults to 否; submit sends operation.flag "1" only when the content is 是, otherwise an
        // empty string.
        mSpecialOperationInput.setContent("否");
        mSpecialOperationInput.setOnClickListener(this);

        mHostUnitInput = (InputView) mContentView.findViewById(R.id.input_host_unit);
        mHostUnitInput.setOnClickListener(this);

        mHostContactsInput = (InputView) mContentView.findViewById(R.id.input_host_contacts);
        mHostContactsInput.setOnClickListener(this);

        mAssignLl = (LinearLayout) mContentView.findViewById(R.id.ll_assign);
        // Hidden until 交办 or 转办 is chosen.
        mAssignLl.setVisibility(View.GONE);

        mEndDaysInput = (InputView) mContentView.findViewById(R.id.input_end_days);
        // Numeric keypad only; submit still checks the value with isDaysOutOfRange because the
        // text may be empty or out of range.
        mEndDaysInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        mDelayInput = (InputView) mContentView.findViewById(R.id.input_delay);
        mDelayInput.setOnClickListener(this);

        // Group of 办理 fields; only the 办理 branch makes it visible.
        mHandleLl = (LinearLayout) mContentView.findViewById(R.id.ll_handle);
        mLeadershipOpinionInput = (InputView) mContentView.findViewById(R.id.input_leadership_opinion);
        mUndertakeDepartInput = (InputView) mContentView.findViewById(R.id.input_undertake_depart);
        mFeedbackModeInput = (InputView) mContentView.findViewById(R.id.input_feedback_mode);
        mFeedbackModeInput.setOnClickListener(this);
        mOpinionsWorkAttitudeInput = (InputView) mContentView.findViewById(R.id.input_opinions_work_attitude);
        //如果是职能部门
        if (CommonUtils.isFunctionalDepartment()) {
            mOpinionsWorkAttitudeInput.setVisibility(View.GONE);
        }
        mOpinionsWorkAttitudeInput.setOnClickListener(this);

        mIssuingLeadershipInput = (InputView) mContentView.findViewById(R.id.input_issuing_leadership);
        mStartTimeInput = (InputView) mContentView.findViewById(R.id.input_start_time);
        mStartTimeInput.setOnClickListener(this);

        // Both "other" inputs are shown only when the matching dictionary choice is 其他, and their
        // text is sent only in that case.
        mFeedBackOtherInput = (InputView) mContentView.findViewById(R.id.input_feedback_other);
        mAttitudeOtherInput = (InputView) mContentView.findViewById(R.id.input_attitude_other);

        mIsJointEnforcementCb = (CheckBox) mContentView.findViewById(R.id.is_joint_enforcement);
        mJointlyUnitInput = (InputView) mContentView.findViewById(R.id.input_jointly_unit);
        mJointlyUnitInput.setOnClickListener(this);
        mJointlyContactsInput = (InputView) mContentView.findViewById(R.id.input_jointly_contacts);
        mJointlyContactsInput.setOnClickListener(this);

        // Keeps IsJointEnforcement in step with the checkbox and shows or hides the two jointly
        // fields together.
        mIsJointEnforcementCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                IsJointEnforcement = isChecked;
                if (IsJointEnforcement) {
                    showJointlyViews(View.VISIBLE);
                } else {
                    showJointlyViews(View.GONE);
                }

            }
        });

        // Submit is disabled while a request is in flight and re-enabled by either callback.
        mSubmitBtn = (Button) mContentView.findViewById(R.id.btn_submit);
        mSubmitBtn.setOnClickListener(this);
    }

    /**
     * Applies one visibility to both jointly fields so they are always shown or hidden as a pair.
     */
    private void showJointlyViews(int visibility) {
        mJointlyUnitInput.setVisibility(visibility);
        mJointlyContactsInput.setVisibility(visibility);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added earlier to this menu before inflating this fragment's own menu.
        menu.clear();
        inflater.inflate(R.menu.menu_issue_handle1, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Finishes the host activity, then falls to the default break and on to the superclass
            // handler.
            case R.id.issuehandle_menu_return:
                getActivity().finish();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the action bar content with the inflated layout: it clears the title, hides the
     * home icon and installs the view as a custom view filling the bar. Returns null when the
     * activity has no support action bar.
     */
    private View setActionBarLayout(int layoutId) {
        View v = null;
        ActionBar actionBar = mBaseContext.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflator = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a root; the layout parameters are supplied when the view is set as
            // the custom view.
            v = inflator.inflate(layoutId, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
        }
        return v;
    }


    /*
  * 合并所有文件
  * */
    private void addAllFiles(List<File> all) {
        // Undoes the renames of a previous call first, so the attachment list again points at
        // existing files and names are never encoded twice.
        restoreFileNames();
        mFiles.clear();
        mFiles.addAll(mAttachmentView.getAttachmentsList());
        // Sized to the new list; entries for zero-length files stay null.
        oldFileNames = new String[mFiles.size()];
        File currentFile;
        for (int i = 0; i < mFiles.size(); i++) {
            currentFile = mFiles.get(i);
            // File.length returns zero for missing files too, so both empty and missing
            // attachments are skipped: neither renamed nor uploaded.
            if (currentFile.length() != 0) {
                oldFileNames[i] = currentFile.getName();
                // Computed once by stripping the name from the path, e.g. "/sdcard/x/a.jpg" gives
                // "/sdcard/x/"; every later rename and restore uses this one prefix.
                if (mFileNameWithoutPath == null) {
                    mFileNameWithoutPath = currentFile.getPath().substring(0, currentFile.getPath().length() - currentFile.getName().length());
                }
                try {
                    String newName = URLEncoder.encode(currentFile.getName(), "utf-8");
                    // If the rename fails the original File, with its original name, is uploaded
                    // instead.
                    if (currentFile.renameTo(new File(mFileNameWithoutPath + newName))) {
                        currentFile = new File(mFileNameWithoutPath + newName);
                    }
                } catch (UnsupportedEncodingException e) {
                    Debug.Log(e);
                }

                all.add(currentFile);
            }
        }
        // Recordings are added without renaming and without the zero-length filter applied to
        // attachments.
        List<MP3Recorder> recorders = mRecorder.getRecorders();
        for (MP3Recorder recorder : recorders) {
            all.add(recorder.getmRecordFile());
        }
    }

    /**
     * Renames each encoded file back to its original path, using the names and files kept by the
     * last addAllFiles call. Entries that are null or whose original path still exists are
     * skipped, so repeated calls change nothing; before the first addAllFiles call mFiles is empty
     * and the loop does nothing.
     */
    private void restoreFileNames() {
        for (int i = 0; i < mFiles.size(); i++) {
            if (oldFileNames[i] == null || mFiles.get(i).exists()) continue;
            try {
                new File(mFileNameWithoutPath + URLEncoder.encode(oldFileNames[i], "utf-8")).renameTo(mFiles.get(i));
            } catch (UnsupportedEncodingException e) {
                Debug.Log(e);
            }
        }
    }

    /**
     * Returns true for text that is not an integer, for negatives and for values above 200; both 0
     * and 200 are accepted. For example "201" and "abc" give true, "15" gives false.
     */
    private boolean isDaysOutOfRange(String days) {
        try {
            int d = Integer.parseInt(days);
            return d > 200 || d < 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * One dispatcher for every listener set in initView, keyed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Clicks that isFastClick reports as too quick are ignored, so a double tap does
                // not submit twice.
                if (!ViewUtil.isFastClick(v)) {
                    submit();
                }
                break;
            case R.id.handle_type:
                showHandleTypeDialog();
                break;
            case R.id.input_delay:
                // Offers three labels; getDelayTime later turns the chosen label into a day count.
                DialogUtils.showSingleOptionDialog(getActivity(), Arrays.asList("一天", "三天", "五天"), "延期时间选择", new SingleOptionDialog.SingleOptionDialogListener() {
                    @Override
                    public void onSingleOptionItemSelected(String name, int position) {
                        mDelayInput.setContent(name);
                    }
                });
                break;

            case R.id.host_unit:
                // Sends the step id, user id and organisation id to the host-unit action under a
                // progress dialog.
                List<BasicNameValuePair> param = new ArrayList<>();
                param.add(new BasicNameValuePair("issueId", mIssue.getIssueStep().getId()));
                param.add(new BasicNameValuePair("userId", CommonVariable.currentUser.getId()));
                param.add(new BasicNameValuePair("dealOrgId", CommonVariable.currentUser.getOrganization().getId()));

                HttpSender sender = new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getActivity().getString(R.string.action_issue_hostUnit), param, null, false,
                        true, new HttpCallback() {
                    @Override
                    public void onReceive(String result, int... requestTag) {

                    }

                    @Override
                    public void onFail(String error, int... requestTag) {

                    }
                });
                HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(sender);

                break;
            case R.id.input_is_importance:
                // Opens a 是/否 choice that writes the picked label into the field.
                showIsOrNotDialog(mIsImportanceInput, "是否要件");
                break;
            case R.id.input_special_operation:
                showIsOrNotDialog(mSpecialOperationInput, "特事特办");
                break;
            case R.id.input_host_unit:
                // The primary unit picker sends a bare comma as exceptIds, whereas the jointly
                // picker sends the chosen host unit's value there.
                HashMap<String, String> params = new HashMap<>();
                params.put("issueId", mIssue.getId());
                params.put("dealOrgId", CommonUtils.getCurrentOrgId());
                params.put("userId", CommonUtils.getCurrentUserId());
                params.put("exceptIds", ",");
                // Which dialog opens depends on the current operation; for any operation other
                // than 交办 or 转办 nothing opens.
                if ("交办".equals(handleType.getContent())) {
                    IssueModuleHelper.showHostUnitDialog(getActivity(), "主办单位", params, new IssueModuleHelper.OnUnitSelectorCallable() {
                        @Override
                        public void onSelectedUnit(UnitBean unitBean) {
                            //其他已选项恢复原装
                            mHostContactsInput.setContent("");
                            mContactsIds = null;
                            mJointlyUnitInput.setContent("");
                            mJointlyUnitsIds = null;
                            mJointlyContactsInput.setContent("");
                            mJointlyContactsIds = null;


                            mHostUnitInput.setContent(unitBean.getLabel());
                            mUnitBean = unitBean;
                        }
                    });
                } else if ("转办".equals(handleType.getContent())) {
                    // Same reset and storage as the 交办 branch, but the transfer unit list is used
                    // instead.
                    IssueModuleHelper.showTransferUnitDialog(getActivity(), params, new IssueModuleHelper.OnUnitSelectorCallable() {
                        @Override
                        public void onSelectedUnit(UnitBean unitBean) {
                            //其他已选项恢复原装
                            mHostContactsInput.setContent("");
                            mContactsIds = null;
                            mJointlyUnitInput.setContent("");
                            mJointlyUnitsIds = null;
                            mJointlyContactsInput.setContent("");
                            mJointlyContactsIds = null;


                            mHostUnitInput.setContent(unitBean.getLabel());
                            mUnitBean = unitBean;
                        }
                    });
                }
                break;
            case R.id.input_host_contacts:
                // Contacts are fetched for mUnitBean's value, so a unit must be picked first.
                if (TextUtils.isEmpty(mHostUnitInput.getContent()) | mUnitBean == null) {
                    Utils.showTip("请选择单位", false);
                    return;
                }

                HashMap<String, String> params1 = new HashMap<>();
                params1.put("orgId", mUnitBean.getValue());
                if ("交办".equals(handleType.getContent())) {
                    IssueModuleHelper.showHostContacts(getActivity(), "主办联系人选择", params1, new IssueModuleHelper.OnContactsSelectorCallable() {
                        @Override
                        public void onSelectedContacts(List<User> users) {
                            StringBuilder names = new StringBuilder();
                            // Rebuilt on every pick with a trailing comma, e.g. "u1,u2,";
                            // removeLastComma strips it when the ids are sent.
                            mContactsIds = new StringBuilder();
                            for (User user : users) {
                                names.append(user.getName()).append(",");

                                mContactsIds.append(user.getId()).append(",");
                            }

                            // Names are joined the same way and shown without the final comma,
                            // e.g. "A,B".
                            mHostContactsInput.setContent(CommonUtils.removeLastComma(names));
                        }
                    });
                } else if ("转办".equals(handleType.getContent())) {
                    IssueModuleHelper.showHostContacts(getActivity(), "转办联系人选择", params1, new IssueModuleHelper.OnContactsSelectorCallable() {
                        @Override
                        public void onSelectedContacts(List<User> users) {
                            StringBuilder names = new StringBuilder();
                            mContactsIds = new StringBuilder();
                            for (User user : users) {
                                names.append(user.getName()).append(",");

                                mContactsIds.append(user.getId()).append(",");
                            }

                            mHostContactsInput.setContent(CommonUtils.removeLastComma(names));
                        }
                    });
                }
                break;
            case R.id.input_jointly_unit:
                // A host unit is required first; the tip wording follows the current operation.
                if (mUnitBean == null || TextUtils.isEmpty(mHostUnitInput.getContent())) {
                    if ("交办".equals(handleType.getContent())) {
                        Utils.showTip("请选择主办单位", false);
                    } else if ("转办".equals(handleType.getContent())) {
                        Utils.showTip("请选择转办单位", false);
                    }
                    return;
                }

                HashMap<String, String> paramsJointly = new HashMap<>();
                paramsJointly.put("issueId", mIssue.getId());
                paramsJointly.put("dealOrgId", CommonUtils.getCurrentOrgId());
                paramsJointly.put("userId", CommonUtils.getCurrentUserId());
                // The picker is given the chosen host unit's value as exceptIds.
                paramsJointly.put("exceptIds", mUnitBean.getValue());
                // The dialog title is the current operation label.
                IssueModuleHelper.showJointlyUnitDialog(getActivity(), handleType.getContent(), paramsJointly, new IssueModuleHelper.OnJointlyUnitSelectorCallable() {
                    @Override
                    public void onSelectedJointlyUnit(List<UnitBean> unitBeans) {
                        //恢复原装
                        mJointlyContactsInput.setContent("");
                        mJointlyContactsIds = null;

                        StringBuilder names = new StringBuilder();
                        // Holds the jointly unit values with a trailing comma, e.g. "o1,o2,".
                        mJointlyUnitsIds = new StringBuilder();
                        for (UnitBean unitBean : unitBeans) {
                            names.append(unitBean.getLabel()).append(",");
                            mJointlyUnitsIds.append(unitBean.getValue()).append(",");
                        }

                        mJointlyUnitInput.setContent(CommonUtils.removeLastComma(names));
                    }
                });
                break;
            case R.id.input_jointly_contacts:
                if (TextUtils.isEmpty(mJointlyUnitInput.getContent()) && mJointlyUnitsIds == null || mJointlyUnitsIds.length() == 0) {
                    Utils.showTip("请选择协办单位", false);
                    return;
                }

                HashMap<String, String> paramsJointlyContacts = new HashMap<>();
                // Sends all jointly unit ids as one comma-joined orgId with the trailing comma
                // removed, e.g. "o1,o2".
                paramsJointlyContacts.put("orgId", CommonUtils.removeLastComma(mJointlyUnitsIds));
                IssueModuleHelper.showHostContacts(getActivity(), "协办联系人选择", paramsJointlyContacts, new IssueModuleHelper.OnContactsSelectorCallable() {
                    @Override
                    public void onSelectedContacts(List<User> users) {
                        StringBuilder names = new StringBuilder();
                        // Rebuilt on every pick; submit sends it as messageCcIds only while joint
                        // enforcement is checked.
                        mJointlyContactsIds = new StringBuilder();
                        for (User user : users) {
                            names.append(user.getName()).append(",");

                            mJointlyContactsIds.append(user.getId()).append(",");
                        }

                        mJointlyContactsInput.setContent(CommonUtils.removeLastComma(names));
                    }
                });
                break;

            case R.id.input_feedback_mode:// 反馈方式
                IssueModuleHelper.showPropertyDictDialog(getActivity(), "反馈方式", new IssueModuleHelper.OnPropertyDictCallable() {
                    @Override
                    public void onSelectedPropertyDict(String name, PropertyDict propertyDict) {
                        // The dictionary entry is kept for its id, which submit sends as
                        // issueDeal.feedbackTypeId.
                        mFeedbackModeDict = propertyDict;
                        mFeedbackModeInput.setContent(name);
                        // The free-text field appears only for 其他 and hides again for any other
                        // choice.
                        if ("其他".equals(name)) {
                            mFeedBackOtherInput.setVisibility(View.VISIBLE);
                        } else {
                            mFeedBackOtherInput.setVisibility(View.GONE);
                        }
                    }
                });
                break;

            case R.id.input_opinions_work_attitude:// 反映人意见的工作态度
                IssueModuleHelper.showPropertyDictDialog(getActivity(), "反映人意见", new IssueModuleHelper.OnPropertyDictCallable() {
                    @Override
                    public void onSelectedPropertyDict(String name, PropertyDict propertyDict) {
                        // Kept for its id, sent as issueDeal.helpPersonAdviceId unless the user is
                        // in a functional department.
                        mWorkAttitudeOpinionDict = propertyDict;
                        mOpinionsWorkAttitudeInput.setContent(name);
                        if ("其他".equals(name)) {
                            mAttitudeOtherInput.setVisibility(View.VISIBLE);
                        } else {
                            mAttitudeOtherInput.setVisibility(View.GONE);
                        }
                    }
                });
                break;

            case R.id.input_start_time:// 签发时间
                // Signing time uses chooseTime, so its format follows the current operation too.
                chooseTime(mStartTimeInput);
                break;

            case R.id.end_time:
                chooseTime(endTime);
                break;
            default:
                break;
        }
    }

    /**
     * For 转办 the picker asks for date and time and writes them joined by a space; for every other
     * operation it writes the date only. The operation is read when the picker opens, so switching
     * operation later leaves the earlier format in the field. The picker starts at the current
     * date.
     */
    private void chooseTime(final InputView inputView) {

        if ("转办".equals(handleType.getContent())) {
            // 转办需选择日期和时间
            DialogUtils.showDatePickerDialog(getActivity(), DatePickerDialog.PickerType.TYPE_DATE_TIME_HMS, new Date(), new DatePickerDialog.DatePickerListener() {
                @Override
                public void onDatePickResult(String dateStr, String dateLunar, String timeStr, Date selectDate) {
                    inputView.setContent(dateStr + " " + timeStr);
                }
            });
        } else {
            DialogUtils.showDatePickerDialog(getActivity(), DatePickerDialog.PickerType.TYPE_DATE_GREGORIAN, new Date(), new DatePickerDialog.DatePickerListener() {
                @Override
                public void onDatePickResult(String dateStr, String dateLunar, String timeStr, Date selectDate) {
                    inputView.setContent(dateStr);
                }
            });
        }
    }

    /**
     * Shows a two-item 是/否 dialog titled with title and writes the picked label into inputView.
     */
    private void showIsOrNotDialog(final InputView inputView, String title) {
        final List<String> items = new ArrayList<>();
        items.add("是");
        items.add("否");
        DialogUtils.showSingleOptionDialog(getActivity(), items, title, new SingleOptionDialog.SingleOptionDialogListener() {
            @Override
            public void onSingleOptionItemSelected(String name, int position) {
                inputView.setContent(name);
            }
        });
    }

    /**
     * Null until the permission reply is parsed; the 办理 branch reads it, and that branch is only
     * offered after the list was built from it.
     */
    private IssueBtnPermission mIssueOperatePermissions;
    /**
     * Operation labels offered in the dialog, rebuilt from each permission reply in a fixed order.
     */
    private List<String> mPermissions = new ArrayList<>();
    /**
     * Selected host contact ids with a trailing comma; null until contacts are picked or after the
     * host unit changes.
     */
    StringBuilder mContactsIds;
    /**
     * Selected jointly unit ids with a trailing comma; null until picked or after the host unit
     * changes.
     */
    StringBuilder mJointlyUnitsIds;
    /**
     * Selected jointly contact ids with a trailing comma; cleared whenever the host or jointly
     * units change.
     */
    StringBuilder mJointlyContactsIds;
    /**
     * Host or transfer unit picked last; its value is sent as targeOrgId and used to fetch
     * contacts.
     */
    private UnitBean mUnitBean;

    /**
     * When no operations are known yet it re-requests permissions instead of opening the dialog,
     * so the user must tap again once the reply has arrived.
     */
    private void showHandleTypeDialog() {

        if (mPermissions == null || mPermissions.size() == 0) {
            requestOperationPermissions();
            return;
        }
        DialogUtils.showSingleOptionDialog(getActivity(), mPermissions, "请选择操作类型", new SingleOptionDialog.SingleOptionDialogListener() {
            @Override
            public void onSingleOptionItemSelected(String name, int position) {
                handleType.setContent(name);
                // Each branch sets mAction plus the titles and visibilities it needs; titles a
                // branch does not set keep what an earlier choice left, e.g. 交办 does not set the
                // phone field's title.
                if ("办理".equals(name)) {
                    endTime.setVisibility(View.VISIBLE);
                    mHandleName.setTitle("承办人：");
                    mHandleMobile.setTitle("联系电话：");
                    mRecorder.setTitle("办理结果：");
                    endTime.setTitle("办结时间：");
                    endTime.setVisibility(View.VISIBLE);

                    hostUnit.setVisibility(View.GONE);
                    mAssignLl.setVisibility(View.GONE);
                    mDelayInput.setVisibility(View.GONE);
                    mHandleLl.setVisibility(View.VISIBLE);
                    endTime.setVisibility(View.VISIBLE);

                    // The xb-deal permission selects a separate handle action; otherwise the
                    // normal handle action is used.
                    if (mIssueOperatePermissions.isXbDealRadio()) {
                        mAction = getString(R.string.action_todo_issue_xbHandleIssue);
                    } else {
                        mAction = getString(R.string.action_todo_issue_handleIssue);
                    }

                } else if ("回退".equals(name)) {
                    mHandleName.setTitle("回退人：");
                    mHandleMobile.setTitle("联系电话：");
                    mRecorder.setTitle("回退意见：");

                    endTime.setVisibility(View.GONE);
                    hostUnit.setVisibility(View.GONE);
                    mAssignLl.setVisibility(View.GONE);
                    mAction = getString(R.string.action_to_issue_back);
                    mDelayInput.setVisibility(View.GONE);
                    mHandleLl.setVisibility(View.GONE);
                } else if ("上报".equals(name)) {
                    // 上报 posts to the same generic action as the default, so submit recognises it
                    // by its label rather than by mAction.
                    mAction = getString(R.string.action_issue_handle);
                    mHandleName.setTitle("上报人：");
                    mHandleMobile.setTitle("联系电话：");
                    endTime.setTitle("上报时间：");
                    hostUnit.setTitle("上报单位：");
                    mRecorder.setTitle("上报意见：");
                    endTime.setVisibility(View.VISIBLE);

                    hostUnit.setVisibility(View.GONE);
                    mAssignLl.setVisibility(View.GONE);
                    mDelayInput.setVisibility(View.GONE);
                    mHandleLl.setVisibility(View.GONE);
                } else if ("上报乡镇".equals(name)) {
                    // 上报乡镇 has its own report action, but submit validates it together with 上报.
                    mAction = getString(R.string.action_issue_report);
                    endTime.setVisibility(View.VISIBLE);
                    mHandleName.setTitle("上报人：");
                    mHandleMobile.setTitle("联系电话：");
                    endTime.setTitle("上报时间：");
                    mRecorder.setTitle("上报意见：");

                    hostUnit.setVisibility(View.GONE);
                    mAssignLl.setVisibility(View.GONE);
                    mDelayInput.setVisibility(View.GONE);
                    mHandleLl.setVisibility(View.GONE);
                } else if ("办结".equals(name)) {
                    // Only 办结 shows the read-only organisation field, and submit matches this
                    // choice through mAction.
                    mAction = getString(R.string.action_issue_deal);
                    mHandleName.setTitle("办结人：");
                    endTime.setTitle("办结时间：");
                    hostUnit.setTitle("办结单位：");
                    mRecorder.setTitle("办结内容：");

                    endTime.setVisibility(View.VISIBLE);
                    hostUnit.setVisibility(View.VISIBLE);
                    mAssignLl.setVisibility(View.GONE);
                    mDelayInput.setVisibility(View.GONE);
                    mHandleLl.setVisibility(View.GONE);
                } else if ("交办".equals(name)) {
                    mHandleName.setTitle("交办人：");
                    mAssignLl.setVisibility(View.VISIBLE);
                    hostUnit.setVisibility(View.GONE);

                    // 交办 is matched in submit through mAction, which then requires a deadline, a
                    // host unit and an opinion.
                    mAction = getString(R.string.action_issue_assign_issue);

                    endTime.setTitle("交办时间：");
                    mRecorder.setTitle("交办意见：");
                    mHostUnitInput.setTitle("主办单位：");
                    mHostContactsInput.setTitle("主办联系人");

                    endTime.setVisibility(View.VISIBLE);
                    mDelayInput.setVisibility(View.GONE);
                    mHandleLl.setVisibility(View.GONE);
                } else if ("延期申请".equals(name)) {
                    mHandleName.setTitle("经手人：");
                    mHandleMobile.setTitle("联系电话：");
                    mRecorder.setTitle("续报理由：");

                    endTime.setVisibility(View.GONE);
                    hostUnit.setVisibility(View.GONE);
                    mAssignLl.setVisibility(View.GONE);
                    mDelayInput.setVisibility(View.VISIBLE);
                    mHandleLl.setVisibility(View.GONE);

                    // 延期申请 shows only the delay picker; submit converts its label with
                    // getDelayTime.
                    mAction = getString(R.string.action_to_issue_delay);
                } else if ("批示".equals(name)) {
                    mHandleName.setTitle("批示人：");
                    mHandleMobile.setTitle("联系电话：");
                    mRecorder.setTitle("批示内容：");

                    endTime.setVisibility(View.GONE);
                    hostUnit.setVisibility(View.GONE);
                    mAssignLl.setVisibility(View.GONE);
                    mDelayInput.setVisibility(View.GONE);
                    mAction = getString(R.string.action_issue_instruct);
                    mHandleLl.setVisibility(View.GONE);
                } else if ("转办".equals(name)) {
                    mHandleName.setTitle("转办人：");
                    mAssignLl.setVisibility(View.VISIBLE);
                    hostUnit.setVisibility(View.GONE);

                    // 转办 shares the assign group with 交办 but renames the unit and contact titles
                    // and posts to the transfer action.
                    mAction = getString(R.string.action_todo_issue_transferIssue);

                    endTime.setTitle("转办时间：");
                    mRecorder.setTitle("转办意见：");
                    mHostUnitInput.setTitle("转办单位：");
                    mHostContactsInput.setTitle("转办联系人");
                    mDelayInput.setVisibility(View.GONE);
                    mHandleLl.setVisibility(View.GONE);
                    endTime.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Browsed images come back as paths, each wrapped as an AttachFile and passed to the
        // attachment view together.
        if (requestCode == AttachmentView.REQUEST_CODE_IMAGE_BROWSE && resultCode == Activity.RESULT_OK) {
            List<String> list = data.getStringArrayListExtra("return_image_path");
            if (list != null) {
                ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();
                for (String name : list) {
                    File file = new File(name);
                    AttachFile attachFile = new AttachFile();
                    attachFile.setAttachFileByFile(file);
                    attachFiles.add(attachFile);
                }
                mAttachmentView.convertFileToAttachments(attachFiles);
            }
        }
        // A camera result only tells the attachment view to add the file it captured.
        if (requestCode == AttachmentView.REQUEST_CODE_CAMERA
                && resultCode == Activity.RESULT_OK) {
            mAttachmentView.addCameraFileToAttachments();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters: the operation must be chosen, files are gathered and renamed, the size limit
     * is checked, common fields are added, then each operation checks its own fields before
     * posting. A validation return after renaming does not restore names; the next addAllFiles
     * call restores them first.
     */
    private void submit() {
        if (TextUtils.isEmpty(handleType.getContent())) {
            Utils.showTip("请选择操作类型", false);
        } else {
            Map<String, String> params = new HashMap<>();
            List<File> tempFiles = new ArrayList<>();
            addAllFiles(tempFiles);
            // Sums attachment and recording sizes in bytes.
            int totalSize = 0;
            if (tempFiles.size() > 0) {
                for (File f : tempFiles) totalSize += f.length();
            }
            // The total is compared in bytes, so anything above exactly 8 MiB is rejected.
            if (totalSize > CommonConstant.MAX_UPLOAD_SIZE * 1024 * 1024) {
                Utils.showTip(getString(R.string.attachment_total_size), false);
                // Names are restored before returning so the files keep their original paths while
                // the user edits.
                restoreFileNames();
                return;
            }
            // These fields are sent for every operation.
            params.put("userId", CommonVariable.currentUser.getId());
            params.put("operation.dealUserName", mHandleName.getContent());
            params.put("operation.mobile", mHandleMobile.getContent());
            params.put("operation.issueId", mIssue.getId());
            params.put("keyId", mIssue.getIssueStep().getId());
            params.put("dealOrgId", CommonVariable.currentUser.getOrganization().getId());// 用户组织ID
            // 办结 and 交办 are matched through mAction, the others through the operation label.
            if (mAction.equals(getString(R.string.action_issue_deal))) {//办结
                if (TextUtils.isEmpty(endTime.getContent())) {
                    Utils.showTip("请选择时间！", false);
                    return;
                }
                if (mRecorder.getRecorders().size() == 0 && mRecorder.getText().toString().trim().length() < 1) {
                    Utils.showTip(getString(R.string.issue_operation_opinions), false);
                    return;
                }

                params.put("operation.createDate", endTime.getContent());
                // 办结 always sends operation.issueIsEmergency as "true" and the organisation name
                // of the current user.
                params.put("operation.issueIsEmergency", "true");
                params.put("selectOrgName", CommonVariable.currentUser.getOrganization().getOrgName());
            } else if (mAction.equals(getString(R.string.action_issue_assign_issue))) {//交办
                if (TextUtils.isEmpty(endTime.getContent())) {
                    Utils.showTip("请选择交办时间！", false);
                    return;
                }
                params.put("operation.createDate", endTime.getContent());

                if (mRecorder.getRecorders().size() == 0 && mRecorder.getText().toString().trim().length() < 1) {
                    Utils.showTip(getString(R.string.issue_operation_opinions), false);
                    return;
                }

                // The deadline must be present and, by isDaysOutOfRange, an integer from 0 to 200.
                if (TextUtils.isEmpty(mEndDaysInput.getContent())) {
                    Utils.showTip("请输入办理期限", false);
                    return;
                } else if (isDaysOutOfRange(mEndDaysInput.getContent())) {
                    Utils.showTip("办理期限取值范围0--200", false);
                    return;
                }

                if (TextUtils.isEmpty(mHostUnitInput.getContent())) {
                    Utils.showTip("请选择主办单位", false);
                    return;
                }

                // 是 maps to "true", anything else to "false".
                if ("是".equals(mIsImportanceInput.getContent())) {
                    params.put("businessApi.isImportantDocument", "true");
                } else {
                    params.put("businessApi.isImportantDocument", "false");
                }

                if ("是".equals(mSpecialOperationInput.getContent())) {
                    params.put("operation.flag", "1");
                } else {
                    params.put("operation.flag", "");
                }

                // assignFlag "0" and an empty leadership instruction are always sent for this
                // operation.
                params.put("businessApi.assignFlag", "0");
                params.put("businessApi.leadershipInstruction", "");
                params.put("operation.deadlineDays", mEndDaysInput.getContent());

                // Target and contact ids are sent only when picked; removeLastComma drops the
                // trailing comma.
                if (mUnitBean != null) {
                    params.put("targeOrgId", mUnitBean.getValue());
                }
                if (mContactsIds != null && mContactsIds.length() > 0) {
                    params.put("messageMainIds", CommonUtils.removeLastComma(mContactsIds));
                }

                // Jointly ids are sent only while the checkbox is checked, even if units or
                // contacts were picked before it was unchecked.
                if (IsJointEnforcement) {
                    if (mJointlyUnitsIds != null && mJointlyUnitsIds.length() > 0) {
                        params.put("tellOrgIds", CommonUtils.removeLastComma(mJointlyUnitsIds));
                    }

                    if (mJointlyContactsIds != null && mJointlyContactsIds.length() > 0) {
                        params.put("messageCcIds", CommonUtils.removeLastComma(mJointlyContactsIds));
                    }
                }
            } else if ("上报".equals(handleType.getContent()) || "上报乡镇".equals(handleType.getContent())) {
                if (TextUtils.isEmpty(endTime.getContent())) {
                    Utils.showTip("请选择上报时间！", false);
                    return;
                }
                params.put("operation.createDate", endTime.getContent());
                if (mRecorder.getRecorders().size() == 0 && mRecorder.getText().toString().trim().length() < 1) {
                    Utils.showTip("请输入上报意见", false);
                    return;
                }
            } else if ("批示".equals(handleType.getContent())) {
                // 批示 needs only a recording or some text.
                if (mRecorder.getRecorders().size() == 0 && TextUtils.isEmpty(mRecorder.getText())) {
                    Utils.showTip("请输入批示内容", false);
                    return;
                }
            } else if ("回退".equals(handleType.getContent())) {
                if (mRecorder.getRecorders().size() == 0 && TextUtils.isEmpty(mRecorder.getText())) {
                    Utils.showTip("请输入回退意见", false);
                    return;
                }
                // 回退 always sends a fixed deadlineDays of "5".
                params.put("operation.deadlineDays", "5");
            } else if ("延期申请".equals(handleType.getContent())) {
                if (mRecorder.getRecorders().size() == 0 && TextUtils.isEmpty(mRecorder.getText())) {
                    Utils.showTip("请输入续报理由", false);
                    return;
                }
                if (TextUtils.isEmpty(mDelayInput.getContent())) {
                    Utils.showTip("请选择延期时间", false);
                    return;
                }
                // The label is turned into a day count, e.g. 三天 gives "3".
                params.put("operation.deadlineDays", getDelayTime());
            } else if ("办理".equals(handleType.getContent())) {
                // Checks run in a fixed order and the first missing field stops the submit with
                // its own tip.
                if (TextUtils.isEmpty(mLeadershipOpinionInput.getContent())) {
                    Utils.showTip("请输入领导意见", false);
                    return;
                }
                if (TextUtils.isEmpty(mUndertakeDepartInput.getContent())) {
                    Utils.showTip("请输入承办科室", false);
                    return;
                }
                if (mRecorder.getRecorders().size() == 0 && TextUtils.isEmpty(mRecorder.getText())) {
                    Utils.showTip("请输入办理结果", false);
                    return;
                }
                if (TextUtils.isEmpty(mFeedbackModeInput.getContent())) {
                    Utils.showTip("请选择反馈方式", false);
                    return;
                }

                // Uses the same department test as initView, so hidden fields are never required.
                if (!CommonUtils.isFunctionalDepartment()) {
                    if (TextUtils.isEmpty(mOpinionsWorkAttitudeInput.getContent())) {
                        Utils.showTip("请选择工作态度意见", false);
                        return;
                    }
                }

                if (TextUtils.isEmpty(mIssuingLeadershipInput.getContent())) {
                    Utils.showTip("请输入签发领导", false);
                    return;
                }

                if (TextUtils.isEmpty(mStartTimeInput.getContent())) {
                    Utils.showTip("请选择签发时间", false);
                    return;
                }
                if (TextUtils.isEmpty(endTime.getContent())) {
                    Utils.showTip("请输入办结时间", false);
                    return;
                }

                params.put("ssueDeal.isHost", "1");
                params.put("issueDeal.leaderOpinion", mLeadershipOpinionInput.getContent());
                params.put("issueDeal.undertakeDepartment", mUndertakeDepartInput.getContent());
                params.put("issueDeal.issueLeader", mIssuingLeadershipInput.getContent());
                params.put("issueDeal.issueDate", mStartTimeInput.getContent());
                params.put("issueDeal.endDate", endTime.getContent());
                params.put("issueDeal.feedbackTypeId", mFeedbackModeDict.getId());
                if (!CommonUtils.isFunctionalDepartment()) {
                    params.put("issueDeal.helpPersonAdviceId", mWorkAttitudeOpinionDict.getId());
                }

                // The free text is sent only when 其他 is chosen and the text is not empty.
                if ("其他".equals(mFeedbackModeInput.getContent()) && !TextUtils.isEmpty(mFeedBackOtherInput.getContent())) {
                    params.put("issueDeal.feedbackTypeOther", mFeedBackOtherInput.getContent());
                }
                if ("其他".equals(mOpinionsWorkAttitudeInput.getContent()) && !TextUtils.isEmpty(mAttitudeOtherInput.getContent())) {
                    params.put("issueDeal.helpPersonAdviceOther", mAttitudeOtherInput.getContent());
                }
            } else if ("转办".equals(handleType.getContent())) {
                // Same checks as 交办 except the opinion is checked after the unit, and the tips
                // name the transfer unit.
                if (TextUtils.isEmpty(endTime.getContent())) {
                    Utils.showTip("请选择转办时间！", false);
                    return;
                }
                params.put("operation.createDate", endTime.getContent());

                if (TextUtils.isEmpty(mEndDaysInput.getContent())) {
                    Utils.showTip("请输入办理期限", false);
                    return;
                } else if (isDaysOutOfRange(mEndDaysInput.getContent())) {
                    Utils.showTip("办理期限取值范围0--200", false);
                    return;
                }

                if (TextUtils.isEmpty(mHostUnitInput.getContent())) {
                    Utils.showTip("请选择转办单位", false);
                    return;
                }

                if (mRecorder.getRecorders().size() == 0 && mRecorder.getText().toString().trim().length() < 1) {
                    Utils.showTip("请输入转办意见", false);
                    return;
                }

                if ("是".equals(mIsImportanceInput.getContent())) {
                    params.put("businessApi.isImportantDocument", "true");
                } else {
                    params.put("businessApi.isImportantDocument", "false");
                }

                if ("是".equals(mSpecialOperationInput.getContent())) {
                    params.put("operation.flag", "1");
                } else {
                    params.put("operation.flag", "");
                }
                params.put("targeOrgId", mUnitBean.getValue());
                params.put("businessApi.assignFlag", "0");
                params.put("businessApi.leadershipInstruction", "");
                params.put("operation.deadlineDays", mEndDaysInput.getContent());

                if (mUnitBean != null) {
                    params.put("targeOrgId", mUnitBean.getValue());
                }
                if (mContactsIds != null && mContactsIds.length() > 0) {
                    params.put("messageMainIds", CommonUtils.removeLastComma(mContactsIds));
                }

                // Jointly ids follow the same checkbox rule as for 交办.
                if (IsJointEnforcement) {
                    if (mJointlyUnitsIds != null && mJointlyUnitsIds.length() > 0) {
                        params.put("tellOrgIds", CommonUtils.removeLastComma(mJointlyUnitsIds));
                    }

                    if (mJointlyContactsIds != null && mJointlyContactsIds.length() > 0) {
                        params.put("messageCcIds", CommonUtils.removeLastComma(mJointlyContactsIds));
                    }
                }
            }
            // When only recordings exist, a fixed placeholder text is written into the field so
            // operation.content is not empty; it stays in the field afterwards.
            if (mRecorder.getRecorders().size() > 0 && TextUtils.isEmpty(mRecorder.getText())) {
                mRecorder.setText(getString(R.string.recording_attachment));
            }
            params.put("operation.content", mRecorder.getText());


            // Disabled before the request so a second submit cannot start; both callbacks enable
            // it again.
            mSubmitBtn.setEnabled(false);
            HttpFactory
                    .getDialogInstance(getActivity())
                    .execRequestShowProgress(
                            new HttpSender(getActivity(), HttpFactory.getInstance()
                                    .getHttpClient(), mAction, HttpUtils.constructParameter(params),
                                    tempFiles, false, true, new HttpCallback() {
                                @Override
                                public void onReceive(String result, int... requestTag) {
                                    // Re-enables submit and restores file names before reading the
                                    // reply, whatever the outcome.
                                    mSubmitBtn.setEnabled(true);
                                    restoreFileNames();
                                    JSONObject obj = null;
                                    try {
                                        obj = new JSONObject(result);
                                        // A true flag shows success and closes the activity; false
                                        // shows a generic message; a reply that is not the
                                        // expected JSON shows the exception text.
                                        boolean flag = obj.getBoolean("flag");
                                        if (flag) {
                                            Utils.showTip("操作成功", false);
                                            getActivity().finish();
                                        } else {
                                            Utils.showTip("未知异常", false);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Utils.showTip(e.toString(), false);
                                    }
                                }

                                @Override
                                public void onFail(String error, int... requestTag) {
                                    // On failure the form stays open with names restored so the
                                    // user can retry.
                                    mSubmitBtn.setEnabled(true);
                                    restoreFileNames();
                                    Utils.showTip(error, false);
                                }
                            }, 0));


        }
    }


    /**
     * 请求操作权限
     */
    private void requestOperationPermissions() {
        // Chargeback-audit issues use a separate permission action, and the reply key below
        // changes with the same test.
        String action;
        if ("issue_charge_back_audit".equals(mIssueType)) {
            action = getString(R.string.action_returnIssueBtnPermission);
        } else {
            action = getString(R.string.action_do_issue_permission);
        }
        // Three entries: user id, organisation id and the issue step id.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("userId", CommonUtils.getCurrentUserId());
        params.put("dealOrgId", CommonUtils.getCurrentOrgId());
        params.put("keyId", mIssue.getIssueStep().getId());
        HttpSender sender = new HttpSender(
                getActivity(),
                HttpFactory.getInstance().getHttpClient(),
                action,
                HttpUtils.constructParameter(params),
                null,
                false,
                true,
                new HttpCallback() {
                    @Override
                    public void onReceive(String result, int... requestTag) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject issueBtnPermission;
                            if ("issue_charge_back_audit".equals(mIssueType)) {
                                issueBtnPermission = jsonObject.getJSONObject("returnIssueBtn");
                            } else {
                                issueBtnPermission = jsonObject.getJSONObject("issueBtnPermission");
                            }
                            // Parsing errors are only printed, leaving the previous permissions
                            // and list in place.
                            mIssueOperatePermissions = JsonUtils.jsonToObject(issueBtnPermission.toString(), IssueBtnPermission.class);
                            // The operation list is rebuilt only when the reply converted to an
                            // object.
                            if (mIssueOperatePermissions != null) {
                                initOperatePermissions();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String error, int... requestTag) {
                        Utils.showTip(error, false);
                    }
                }, 0);
        HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(sender);
    }

    /**
     * 初始化操作权限
     */
    private void initOperatePermissions() {
        // Cleared first so repeated replies do not duplicate labels; 办理 is added once if either
        // deal flag is set.
        mPermissions.clear();
        if (mIssueOperatePermissions.isDealRadio() || mIssueOperatePermissions.isXbDealRadio()) {
            mPermissions.add("办理");
        }
        if (mIssueOperatePermissions.isBackToRadio()) {
            mPermissions.add("回退");
        }
        if (mIssueOperatePermissions.isReportRadio()) {
            mPermissions.add("上报");
        }
        if (mIssueOperatePermissions.isReportXZRadio()) {
            mPermissions.add("上报乡镇");
        }
        if (mIssueOperatePermissions.isZjhfRadio()) {
            mPermissions.add("办结");
        }
        if (mIssueOperatePermissions.isJbRadio()) {
            mPermissions.add("交办");
        }
        if (mIssueOperatePermissions.isYqsqRadio()) {
            mPermissions.add("延期申请");
        }
        if (mIssueOperatePermissions.isPsRadio()) {
            mPermissions.add("批示");
        }
        if (mIssueOperatePermissions.isZbRadio()) {
            mPermissions.add("转办");
        }
    }


    //获取延期天数
    public String getDelayTime() {
        if ("一天".equals(mDelayInput.getContent())) {
            return "1";
        } else if ("三天".equals(mDelayInput.getContent())) {
            return "3";
        } else {
            return "5";
        }
    }


    /**
     * 监听菜单点击事件
     */
    private class ViewMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.moodlog_icon:
                    if (((GridActivity) getActivity()).mContentLayout.isDrawerOpen(Gravity.START)) {
                        ((GridActivity) getActivity()).mContentLayout.closeDrawer(Gravity.START);
                    } else {
                        ((GridActivity) getActivity()).mContentLayout.openDrawer(Gravity.START);
                    }
                    break;

                case R.id.moodlog_addId:
                    // Closes the host activity without submitting; renamed files are not involved
                    // because names are restored after each request.
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }

    }
}
