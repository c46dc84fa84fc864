/*
 * Screen for adding, editing or viewing a reported event. In Add mode it starts from the current
 * org and the stored location; in Edit and View mode it first fetches the record by id and fills
 * the form from it. Once the detail bean is present, makeDataSrc returns id-keyed values and also
 * writes org, type, scale, date, text, recordings, attachments and reply straight into the views.
 * The issue type is picked in a two-step dialog: big-type names are loaded once, small types are
 * loaded on each pick, and the chosen small type's id is kept in mSmallTypeId. Submit gathers
 * recordings and attachments, checks count, size and required fields, merges form params with
 * location and user data, and posts a multipart request that closes the screen on success.
 */
package com.aldelin.sgcp.android.activity.issue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.aldelin.lib.dialog.DatePickerDialog;
import com.aldelin.lib.dialog.DialogUtils;
import com.aldelin.lib.dialog.SingleOptionDialog;
import com.aldelin.lib.util.JsonUtils;
import com.aldelin.lib.util.MediaFileUtils;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.IssueModuleHelper;
import com.aldelin.sgcp.android.activity.issue.base.BaseEditExtGridActivity;
import com.aldelin.sgcp.android.activity.issue.base.TitleBar;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.issue.GriderClueInformations;
import com.aldelin.sgcp.bean.issue.IssueType;
import com.aldelin.sgcp.bean.issue.MyIssueBean;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.location.LocationManager;
import com.aldelin.sgcp.util.sound_recorder.MP3Recorder;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView1;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEventActivity extends BaseEditExtGridActivity implements View.OnClickListener,
        TitleBar.OnSubmitCallable, TitleBar.OnBackCallable, AttachmentView1.PostDeleteRequestListener,
        InputViewWithMP3Recorder.PostRecorderDeleteRequestListener, TitleBar.OnProcessCallable {
    /**
     * Suffix that marks a file as a voice recording, both when sorting loaded detail files and
     * when grouping files on submit; when loading, ".mp3" is checked literally beside it.
     */
    public static final String THREE_GPP = ".3gpp";
    private InputView mOrgInput;
    private InputView mIssueNameInput;
    private InputView mIssueTypeInput;
    private InputView mIssueScaleInput;
    private InputView mOccurDateInput;
    private InputView mAddressInput;
    private InputView mBigTypeInput;
    private InputView mSmallTypeInput;
    private AttachmentView1 mAttachmentView;
    private InputViewWithMP3Recorder mContentInputView;
    /**
     * Reused buffer that addAllFiles clears and refills on every submit with attachment files
     * only; recordings go straight into the caller's list instead.
     */
    private ArrayList<File> mFiles = new ArrayList<File>();
    /**
     * Record id taken from the launching intent; it is sent in the detail request and becomes
     * informationId when an edit is submitted.
     */
    private String mId;
    /**
     * Cached after the first successful fetch; onClick requests it again only while it is null or
     * empty.
     */
    private List<String> mBigTypeNames;
    /**
     * Replaced on every small-type request; getSmallTypeId looks ids up in it by name.
     */
    private List<IssueType> mIssueSmallTypes;
    /**
     * Sent as issueTypeId on submit; it is set from the first issue type of a loaded record or
     * from a pick in the small-type list.
     */
    private String mSmallTypeId;
    /**
     * Sent as issueKindId on submit; it is set from a loaded record's issue kind or from the
     * property-dict pick.
     */
    private String mIssueScaleId;
    private CheckBox mEventCheck;
    /**
     * Mirrors the checkbox. When true, onSubmit requires all six marked fields; otherwise content
     * or one file is enough. It starts false, and because Edit and View hide ll_check it stays
     * false in those modes.
     */
    private boolean mIsEventCheck = false;
    /**
     * Null until the detail request succeeds and never set in Add mode, which is why onProcess can
     * only show its toast there.
     */
    private MyIssueBean mIssueBean;
    private TextView mReplyTv;
    private LinearLayout mReplyLl;

    /**
     * Launches the screen; the id is read back in initActivity and the action travels under the
     * "action" extra.
     */
    public static void start(Context context, Action action, String id) {
        Intent intent = new Intent(context, MyEventActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_event_my;
    }

    @Override
    protected void initActivity() {
        super.initActivity();
        // The builder collects settings in each branch below and is built only once, at the end,
        // after the back handler is added.
        TitleBar.Builder titleBar = new TitleBar.Builder(this);
        mId = getIntent().getStringExtra("id");
        initView();
        mAttachmentView.setPostDeleteRequestListener(this);// 删除附件
        mContentInputView.setRecorderPostDeleteRequestListener(this);// 删除录音
        mAttachmentView.setActivity(this);
        // Edit hides the checkbox row, so the relaxed submit checks apply, and then loads the
        // record.
        if (mAction == Action.Edit) {
            titleBar.enableSubmit().addOnSubmitCallable(this).setTitle("编辑");
            findViewById(R.id.ll_check).setVisibility(View.GONE);
            requestDetail();
        } else if (mAction == Action.View) {
            // View swaps submit for the Process button and locks the org, type, date and scale
            // inputs plus the attachment and record buttons before loading the record.
            titleBar.enableProcess().setTitle("详情").addOnProcessCallable(this);
            mOrgInput.setEnabled(false);
            mIssueTypeInput.setEnabled(false);
            mOccurDateInput.setEnabled(false);
            mIssueScaleInput.setEnabled(false);
            mAttachmentView.disableAttachmentBtns();
            mContentInputView.disableRecordBtn();
            findViewById(R.id.ll_check).setVisibility(View.GONE);
            requestDetail();
        } else {
            // Any action other than Edit or View takes this path: the org name is prefilled and
            // initViewConfig runs at once without waiting for a record.
            titleBar.enableSubmit().addOnSubmitCallable(this).setTitle("新增");
            mOrgInput.setContent(CommonUtils.getOrgName());
            initViewConfig();
        }
        titleBar.enableOnBack().addOnBackCallable(this).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 对于新增事件，实时更新地址和经纬度信息
        updateToNewLocation();
    }

    /**
     * mBigTypeInput and mSmallTypeInput are not found here because they live in the dialog layout
     * that showTypeSelectorDialog inflates.
     */
    private void initView() {
        mOrgInput = (InputView) findViewById(R.id.input_org);
        mOrgInput.setOnClickListener(this);
        mIssueNameInput = (InputView) findViewById(R.id.input_issue_name);
        mIssueTypeInput = (InputView) findViewById(R.id.input_issue_type);
        mIssueTypeInput.setOnClickListener(this);
        mIssueScaleInput = (InputView) findViewById(R.id.input_issue_scale);
        mIssueScaleInput.setOnClickListener(this);
        mOccurDateInput = (InputView) findViewById(R.id.input_occur_date);
        mOccurDateInput.setOnClickListener(this);
        mAddressInput = (InputView) findViewById(R.id.input_address);
        mAttachmentView = (AttachmentView1) findViewById(R.id.issue_attachment_view);
        mContentInputView = (InputViewWithMP3Recorder) findViewById(R.id.issue_content);
        mEventCheck = (CheckBox) findViewById(R.id.check_event);
        mReplyTv = (TextView) findViewById(R.id.tv_reply);
        mReplyLl = (LinearLayout) findViewById(R.id.ll_reply);

        mEventCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag and the required markers follow the box together, so the markers always
                // match what onSubmit will validate.
                mIsEventCheck = isChecked;
                if (mIsEventCheck) {
                    requiredIconDisplay(true);
                } else {
                    requiredIconDisplay(false);
                }

            }
        });
    }

    /**
     * 显示或隐藏必填项标识
     */
    private void requiredIconDisplay(boolean show) {
        // These are the same six inputs that onSubmit checks one by one when the box is checked.
        mIssueNameInput.setRequireIconDisplay(show);
        mIssueTypeInput.setRequireIconDisplay(show);
        mIssueScaleInput.setRequireIconDisplay(show);
        mOccurDateInput.setRequireIconDisplay(show);
        mAddressInput.setRequireIconDisplay(show);
        mContentInputView.setRequiredIconDisplay(show);
    }

    /**
     * 请求详情数据，成功后初始化界面
     */
    private void requestDetail() {
        // Only the record id is sent.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("id", mId));
        HttpFactory
                .getDialogInstance(MyEventActivity.this)
                .execRequestShowProgress(
                        new HttpSender(MyEventActivity.this, HttpFactory.getInstance()
                                .getHttpClient(), getString(R.string.action_MyEvent_detail),
                                params, null, false, true, new HttpCallback() {

                            @Override
                            public void onReceive(String responseInfo, int... flag) {
                                // The response is parsed with a date-format-aware converter; if
                                // the result is null the form stays empty and no error is shown.
                                mIssueBean = JsonUtils.jsonToObjectDateFormat(responseInfo,
                                        MyIssueBean.class);
                                if (mIssueBean != null) {
                                    initViewConfig();
                                }
                            }

                            @Override
                            public void onFail(String response, int... tag) {
                                // Shows the failure text passed back by the request layer.
                                Utils.showTip(response, false);
                            }

                        }, 0));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected SparseArray<Object> makeDataSrc() {
        // Keys are view ids. The mobile entry defaults to the current user's mobile and is
        // overwritten by the record's mobile once the detail has loaded.
        SparseArray<Object> dataSrc = new SparseArray<Object>();
        dataSrc.put(R.id.input_mobile, CommonUtils.getCurrentUserMobile());
        // Before the detail arrives, and always in Add mode, only the mobile entry is returned and
        // no view is touched.
        if (mIssueBean != null && mIssueBean.getGriderClueInformations() != null) {
            GriderClueInformations griderClueInformations = mIssueBean.getGriderClueInformations();
            Organization organization = mIssueBean.getOccurOrg();
            if (organization != null) {
                // Org, type, scale, date, content, files and reply are set directly on the views
                // rather than through the returned map.
                mOrgInput.setContent(organization.getOrgName());
            }

            List<IssueType> list = griderClueInformations.getIssueTypes();
            // Only the first issue type is used; its id becomes mSmallTypeId, so an edit that
            // leaves the type alone resubmits the same id.
            if (list != null && list.size() > 0) {
                IssueType issueType = list.get(0);
                mSmallTypeId = issueType.getId();
                mIssueTypeInput.setContent(issueType.getContent());
            }

            dataSrc.put(R.id.input_issue_name, griderClueInformations.getName());
            dataSrc.put(R.id.input_party_name, griderClueInformations.getPartiesName());
            dataSrc.put(R.id.input_mobile, griderClueInformations.getMobile());
            dataSrc.put(R.id.input_address, griderClueInformations.getAddress());
            String occurDate = griderClueInformations.getOccurDate();
            // A value shaped like yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss, the same
            // space-separated shape the date picker writes.
            if (!TextUtils.isEmpty(occurDate) && occurDate.contains("T")) {
                occurDate = occurDate.replace("T", " ");
            }

            if (mIssueBean.getIssueKind() != null) {
                mIssueScaleInput.setContent(mIssueBean.getIssueKind().getDisplayName());
                mIssueScaleId = String.valueOf(mIssueBean.getIssueKind().getId());
            }
            mOccurDateInput.setContent(occurDate);
            mContentInputView.setText(griderClueInformations.getContentText());
            List<AttachFile> voiceFiles = new ArrayList<AttachFile>();
            List<AttachFile> files = new ArrayList<AttachFile>();
            // Files are sorted by a case-sensitive suffix test: "a.mp3" or "a.3gpp" goes to the
            // recorder widget, while "a.jpg" or anything else goes to the attachment grid. Neither
            // converter is called when the record has no files.
            if (mIssueBean.getFiles() != null && mIssueBean.getFiles().size() > 0) {
                for (AttachFile attachFile : mIssueBean.getFiles()) {
                    attachFile.setFileName(attachFile.getName());
                    attachFile.setFileActualUrl(attachFile.getPhysicsFullFileName());
                    if (!TextUtils.isEmpty(attachFile.getPhysicsFullFileName())
                            && (attachFile.getPhysicsFullFileName().endsWith(THREE_GPP) || attachFile
                                    .getPhysicsFullFileName().endsWith(".mp3"))) {
                        voiceFiles.add(attachFile);
                    } else {
                        files.add(attachFile);
                    }
                }
                mContentInputView.convertFileToRecorder(voiceFiles);
                mAttachmentView.convertFileToAttachments(files);
            }
            // The reply row is shown only when the state equals 4 and the answer is non-empty;
            // otherwise it keeps the visibility set in the layout.
            if (griderClueInformations.getState() != null
                    && griderClueInformations.getState() == 4
                    && !TextUtils.isEmpty(griderClueInformations.getAnswer())) {
                mReplyLl.setVisibility(View.VISIBLE);
                mReplyTv.setText(griderClueInformations.getAnswer());
            }
        }
        return dataSrc;
    }

    @Override
    public void onClick(View v) {
        // The issue_bigType and issue_smallType cases come from the dialog views, which register
        // this activity as their click listener.
        switch (v.getId()) {
            case R.id.input_issue_type:
                showTypeSelectorDialog();
                break;

            case R.id.input_issue_scale:
                // The selected entry's text is shown, and its id is kept for submit.
                IssueModuleHelper.showPropertyDictDialog(this, "事件性质",
                        new IssueModuleHelper.OnPropertyDictCallable() {
                            @Override
                            public void onSelectedPropertyDict(String content, PropertyDict bean) {
                                mIssueScaleInput.setContent(content);
                                mIssueScaleId = bean.getId();
                            }
                        });
                break;

            case R.id.input_occur_date:
                // The picker opens at the current time, and the result is stored as date and time
                // joined by a single space.
                DialogUtils.showDatePickerDialog(this, DatePickerDialog.PickerType.TYPE_DATE_TIME_HMS, new Date(),
                        new DatePickerDialog.DatePickerListener() {
                            @Override
                            public void onDatePickResult(String date, String mLunarDate,
                                    String time, Date mDate) {
                                mOccurDateInput.setContent(date + " " + time);
                            }
                        }).setNotAllowAfterTargetDay(new Date(), true);
                break;

            case R.id.issue_bigType:// 事件大类
                // Names are fetched only once; later clicks reuse the cached list.
                if (mBigTypeNames == null || mBigTypeNames.size() == 0) {
                    requestBitType();
                } else {
                    showIssueBigTypeDialog();
                }
                break;

            case R.id.issue_smallType:// 事件小类
                // A big type must be chosen first; small types are fetched again on every click
                // because they depend on that choice.
                if (mBigTypeInput.getContent().equals("")) {
                    Utils.showTip(getString(R.string.first_select_bigtype), false);
                } else {
                    requestSmallType();
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected String getConfigName() {
        return "MyEvent";
    }

    /**
     * 根据大类名称请求小类
     */
    private void requestSmallType() {
        HashMap<String, String> mParam = new HashMap<String, String>();
        // The big type name is sent as domainName; a successful reply replaces mIssueSmallTypes
        // and opens the picker directly.
        mParam.put("domainName", mBigTypeInput.getText());
        HttpFactory
                .getDialogInstance(MyEventActivity.this)
                .execRequestShowProgress(
                        new HttpSender(MyEventActivity.this, HttpFactory.getInstance()
                                .getHttpClient(),
                                "/issue/issueNewMobileManage/getIssueTypes.json", HttpUtils
                                        .constructParameter(mParam), null, false, true,
                                new HttpCallback() {

                                    @Override
                                    public void onReceive(String responseInfo, int... flag) {
                                        mIssueSmallTypes = JsonUtils.jsonToObjList(responseInfo,
                                                IssueType.class);

                                        showIssueSmallTypeDialog();

                                    }

                                    @Override
                                    public void onFail(String response, int... tag) {
                                        Utils.showTip(response, false);
                                    }

                                }, 0));
    }

    /**
     * 显示大类下拉列表
     */
    private void showIssueBigTypeDialog() {
        // This is also reached from requestBitType's success, so an empty or unparsable reply ends
        // in the failure tip instead of an empty list.
        if (mBigTypeNames != null && mBigTypeNames.size() != 0) {
            DialogUtils.showSingleOptionDialog(this, mBigTypeNames, "大类选择",
                    new SingleOptionDialog.SingleOptionDialogListener() {

                        @Override
                        public void onSingleOptionItemSelected(String content, int position) {
                            // Changing the big type clears the small type text, so the confirm
                            // button will not accept a small type left over from another big type.
                            mBigTypeInput.setText(content);
                            mSmallTypeInput.setText("");
                        }
                    });
        } else {
            Utils.showTip("获取大类失败", false);
        }
    }

    /**
     * 请求大类名称
     */
    private void requestBitType() {
        HttpFactory
                .getDialogInstance(MyEventActivity.this)
                .execRequestShowProgress(
                        new HttpSender(MyEventActivity.this, HttpFactory.getInstance()
                                .getHttpClient(),
                                "/issue/issueNewMobileManage/getIssueTypeNames.json", null, null,
                                false, true, new HttpCallback() {

                                    @Override
                                    public void onReceive(String responseInfo, int... flag) {
                                        // On success the names are cached and the dialog is shown
                                        // immediately.
                                        mBigTypeNames = JsonUtils.jsonToObjList(responseInfo,
                                                String.class);
                                        showIssueBigTypeDialog();
                                    }

                                    @Override
                                    public void onFail(String response, int... tag) {
                                        Utils.showTip(response, false);
                                    }
                                }, 0));
    }

    /**
     * 大类小类选择对话框
     */
    private void showTypeSelectorDialog() {
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated again on each open, so the big and small fields start empty and
        // earlier picks are not shown.
        View layout = inflater.inflate(R.layout.select_type_dialog, null);
        mBigTypeInput = (InputView) layout.findViewById(R.id.issue_bigType);
        mBigTypeInput.setOnClickListener(this);
        mSmallTypeInput = (InputView) layout.findViewById(R.id.issue_smallType);
        mSmallTypeInput.setOnClickListener(this);
        new BaseDialog.Builder(MyEventActivity.this).setDialogContentView(layout)
                .setTitle(getString(R.string.select_tip)).addCloseIcon().setCancelable(true)
                .addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
                    @Override
                    public boolean onDialogButtonClick(View v) {
                        // Returns true while no small type is chosen; otherwise it copies the
                        // small type name into the issue type input and returns false.
                        if (TextUtils.isEmpty(mSmallTypeInput.getText())) {
                            return true;
                        } else {
                            mIssueTypeInput.setText(mSmallTypeInput.getText());
                            return false;
                        }
                    }
                }).show();
    }

    /**
     * 显示小类下拉列表
     */
    public void showIssueSmallTypeDialog() {
        List<String> smallTypeName = new ArrayList<String>();
        // Names keep the server order; a picked name is mapped back to its id by getSmallTypeId,
        // not by position.
        for (int i = 0; i < mIssueSmallTypes.size(); i++) {
            smallTypeName.add(mIssueSmallTypes.get(i).getIssueTypeName());
        }
        DialogUtils.showSingleOptionDialog(this, smallTypeName, "小类选择",
                new SingleOptionDialog.SingleOptionDialogListener() {

                    @Override
                    public void onSingleOptionItemSelected(String content, int position) {
                        mSmallTypeInput.setContent(content);
                        // The id is resolved by exact name; if several types share a name, the
                        // first one wins.
                        mSmallTypeId = getSmallTypeId(content);
                    }
                });
    }

    @Override
    public void onSubmit() {
        // After addAllFiles the list holds recordings first and attachments after them.
        List<File> filesList = new ArrayList<File>();
        addAllFiles(filesList);
        int size = 0;
        // The count covers recordings as well as attachments.
        if (filesList.size() > CommonConstant.MAX_ATTACHMENT_COUNT) {
            Utils.showTip("最多上传十个附件", false);
            return;
        } else {
            if (filesList.size() > 0) {
                for (File filePath : filesList) {
                    // Sums File.length byte sizes; a path that does not exist adds 0.
                    size += filePath.length();
                }
            }
            // The total is compared in bytes, so anything above exactly 8 MiB is rejected.
            if (size > CommonConstant.MAX_UPLOAD_SIZE * 1024 * 1024) {
                Utils.showTip("附件总量不得超过8M", false);
                return;
            }
        }
        // Checks run in order and stop at the first empty field, so only one toast appears per
        // tap.
        if (mIsEventCheck) {
            if (TextUtils.isEmpty(mIssueNameInput.getContent())) {
                toast("请输入事件名称");
                return;
            }
            if (TextUtils.isEmpty(mIssueTypeInput.getContent())) {
                toast("请选择事件类型");
                return;
            }
            if (TextUtils.isEmpty(mIssueScaleInput.getContent())) {
                toast("请选择事件规模");
                return;
            }
            if (TextUtils.isEmpty(mAddressInput.getContent())) {
                toast("请输入发生现场");
                return;
            }
            if (TextUtils.isEmpty(mOccurDateInput.getText())) {
                toast("请选择发生时间");
                return;
            }
            if (TextUtils.isEmpty(mContentInputView.getText())) {
                toast("请输入内容");
                return;
            }
        } else {
            // A recording alone passes this check, because recordings are part of filesList.
            if (TextUtils.isEmpty(mContentInputView.getText()) && filesList.size() == 0) {
                toast("请至少输入内容、语音、附件中的一个");
                return;
            }
        }

        // The base factory gathers the id-keyed field values; if validation fails, this method
        // returns without showing its own message.
        Map<String, String> params = mFactory.getRequestParams();
        if (!mFactory.validateRequestParams(params)) {
            return;
        }
        SharedPreferences sharedPre = getSharedPreferences("location_info", Context.MODE_PRIVATE);
        String longitude = sharedPre.getString("longitude", "");
        String latitude = sharedPre.getString("latitude", "");
        // Both coordinates must be stored; latitude is sent as x and longitude as y.
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            params.put("apiClueSyncVo.x", "" + latitude);
            params.put("apiClueSyncVo.y", "" + longitude);
        }
        // These ids are added only when the visible text is non-empty, so an id with no displayed
        // value is not sent.
        if (!TextUtils.isEmpty(mIssueScaleInput.getContent())) {
            params.put("apiClueSyncVo.issueKindId", mIssueScaleId);
        }
        if (!TextUtils.isEmpty(mIssueTypeInput.getContent())) {
            params.put("apiClueSyncVo.issueTypeId", mSmallTypeId);
        }
        if (!TextUtils.isEmpty(mContentInputView.getText())) {
            params.put("apiClueSyncVo.contentText", mContentInputView.getText());
        }
        if (!(TextUtils.isEmpty(mOccurDateInput.getText()))) {
            params.put("apiClueSyncVo.occurDate", mOccurDateInput.getText());
        }
        // The submitter's identity and current org are always added, and the org id goes out as
        // both occurOrgId and orgId.
        params.put("apiClueSyncVo.departmentNo", CommonUtils.getCurDepartmentNo());
        params.put("userId", CommonUtils.getCurrentUserId());
        params.put("apiClueSyncVo.nickName", CommonUtils.getCurrentUserNickName());
        params.put("occurOrgId", CommonUtils.getCurrentOrgId());
        params.put("orgId", CommonUtils.getCurrentOrgId());
        String url = "";
        // Add sends pegBoo with the checkbox state, Edit identifies the record by mId, and any
        // other action leaves url empty.
        if (mAction == Action.Add) {
            url = getString(R.string.action_myEvent_add);
            params.put("apiClueSyncVo.pegBoo", "" + mIsEventCheck);
        } else if (mAction == Action.Edit) {
            url = getString(R.string.action_myEvent_update);
            params.put("apiClueSyncVo.informationId", mId);
        }
        List<File> contentFiles = new ArrayList<File>();
        List<File> summaryFiles = new ArrayList<File>();
        List<File> picFiles = new ArrayList<File>();
        // Images go to contentAttachFiles, .3gpp or audio files to summaryAttachFiles, and video
        // to attachFiles; a file matching none of these is not uploaded.
        for (File file : filesList) {
            if (MediaFileUtils.isImageFileType(file.getPath())) {
                contentFiles.add(file);
            } else if (file.getPath().endsWith(THREE_GPP)) {
                summaryFiles.add(file);
            } else if (MediaFileUtils.isAudioFileType(file.getPath())) {
                summaryFiles.add(file);
            } else if (MediaFileUtils.isVideoFileType(file.getPath())) {
                picFiles.add(file);
            }
        }
        Map<String, List<File>> multiFiles = new HashMap<String, List<File>>();
        multiFiles.put("contentAttachFiles", contentFiles);
        multiFiles.put("summaryAttachFiles", summaryFiles);
        multiFiles.put("attachFiles", picFiles);
        // Builds a multipart sender; the dialog instance below shows progress while it runs.
        HttpSender sender = new HttpSender(MyEventActivity.this, HttpFactory.getInstance()
                .getHttpClient(), url, HttpUtils.constructParameter(params), true, multiFiles,
                false, true, new HttpCallback() {
                    @Override
                    public void onReceive(String responseInfo, int... flag) {
                        try {
                            JSONObject jObject = new JSONObject(responseInfo);
                            // Success means flag equals "true" in any case. An unparsable response
                            // is logged and reported to the user as a failure.
                            if ("true".equalsIgnoreCase(jObject.getString("flag"))) {
                                toast("操作成功");
                                finish();
                            } else {
                                toast("操作失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("操作失败");
                        }
                    }

                    @Override
                    public void onFail(String reason, int... flag) {
                        // Shows the failure reason as a toast and leaves the screen open.
                        toast(reason);
                    }
                }, -1);

        HttpFactory.getDialogInstance(MyEventActivity.this).execRequestShowProgress(sender);
    }

    /**
     * Returns "" when the list is null or empty or when no type's name equals the name.
     */
    private String getSmallTypeId(String smallTypeName) {
        if (mIssueSmallTypes != null && mIssueSmallTypes.size() > 0) {
            for (IssueType issueType : mIssueSmallTypes) {
                // Case-sensitive exact comparison; the loop returns on the first match.
                if (smallTypeName.equals(issueType.getIssueTypeName())) {
                    return issueType.getId();
                }
            }
        }
        return "";
    }

    private void addAllFiles(List<File> filesList) {
        // Clearing first keeps a repeated submit from adding the same attachments twice.
        mFiles.clear();
        // Edit uses the ForUpdate getters and Add uses the full lists; View and other actions
        // leave filesList empty.
        if (mAction == Action.Edit) {
            mFiles.addAll(mAttachmentView.getAttachmentsListForUpdate());
            for (MP3Recorder recorder : mContentInputView.getRecordersForUpdate()) {
                filesList.add(recorder.getmRecordFile());
            }
        } else if (mAction == Action.Add) {
            mFiles.addAll(mAttachmentView.getAttachmentsList());
            for (MP3Recorder recorder : mContentInputView.getRecorders()) {
                filesList.add(recorder.getmRecordFile());
            }
        }
        // Attachments are appended after the recordings, giving the recordings-first order that
        // onSubmit receives.
        filesList.addAll(mFiles);
    }

    @Override
    public void onBack() {
        finish();
    }

    /**
     * 更新地址和经纬度信息
     */
    private void updateToNewLocation() {
        // Reads the "location_info" preferences, the same ones onSubmit takes coordinates from.
        SharedPreferences sharedPre = getSharedPreferences("location_info", Context.MODE_PRIVATE);
        String longitude = sharedPre.getString("longitude", "");
        String latitude = sharedPre.getString("latitude", "");
        String address = sharedPre.getString("address", "");

        // A stored address takes priority, and it is written only in Add mode, so a loaded record
        // keeps its own address.
        if (!TextUtils.isEmpty(address)) {
            if (mAction == Action.Add) {
                mAddressInput.setContent(address);
            }
        } else if (mAction == Action.Add) {
            // When no address is stored and a coordinate is missing, the client's last known fix
            // is used: it is written back to preferences so onSubmit finds coordinates, and its
            // address is shown. If the address is empty but both coordinates exist, nothing
            // changes.
            if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                AMapLocationClient locationClient = LocationManager.getInstance()
                        .getmLocationClient();
                if (locationClient != null && locationClient.getLastKnownLocation() != null) {
                    AMapLocation lastKnownLocation = locationClient.getLastKnownLocation();
                    CommonUtils.writeLocation2Sp(getApplicationContext(),
                            String.valueOf(lastKnownLocation.getLongitude()),
                            String.valueOf(lastKnownLocation.getLatitude()),
                            lastKnownLocation.getAddress());
                    mAddressInput.setContent(locationClient.getLastKnownLocation().getAddress());
                } else {
                    // Shown when there is no location client or it has no last known fix.
                    Utils.showTip("未获取到位置信息！", false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 相册选图返回
        if (requestCode == AttachmentView1.REQUEST_CODE_IMAGE_BROWSE && resultCode == RESULT_OK) {
            // The gallery returns paths under "return_image_path"; each one is wrapped in an
            // AttachFile and handed to the attachment view in one batch.
            ArrayList<String> pathList = data.getStringArrayListExtra("return_image_path");
            if (pathList != null) {
                ArrayList<AttachFile> tempAttachFiles = new ArrayList<AttachFile>();
                for (String path : pathList) {
                    File file = new File(path);
                    AttachFile attachFile = new AttachFile();
                    attachFile.setAttachFileByFile(file);
                    tempAttachFiles.add(attachFile);
                }
                mAttachmentView.convertFileToAttachments(tempAttachFiles);
            }

        }
        // 拍照返回
        if (requestCode == AttachmentView1.REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            // The attachment view tracks the camera file itself, so no data is read from the
            // intent.
            mAttachmentView.addCameraFileToAttachments();
        }
        // super runs after both cases, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void postDeleteRequest(String id) {
        // The id is appended to the query string. The request is sent without a progress dialog
        // and with a null callback, so this activity does nothing with the result.
        HttpSender sender = new HttpSender(MyEventActivity.this, HttpFactory.getInstance()
                .getHttpClient(), getString(R.string.action_myEvent_delete_attach) + "?id=" + id,
                null, null, false, false, null, 0);
        HttpFactory.getInstance().execRequest(sender);
    }

    @Override
    public void onProcess() {
        // Requires a loaded detail with an issueKeyId, which is passed as a string to the process
        // screen.
        if (mIssueBean != null && mIssueBean.getIssueKeyId() != null) {
            MyEventProcessActivity.start(MyEventActivity.this,
                    String.valueOf(mIssueBean.getIssueKeyId()));
        } else {
            toast("暂无事件流程");
        }
    }
}
