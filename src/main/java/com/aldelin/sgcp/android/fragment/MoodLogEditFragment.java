/*
 * Handles one people-log form in three modes chosen by mTitleRes (moodlog_add, moodlog_edit,
 * moodlog_view) and submits it to the URL held in mAction. onCreate builds the action bar and a
 * ViewBehavioralController that fills form fields from makeConvenientDataSource. That method
 * touches the attachment and recorder views, which are only found in onCreateView, so it can only
 * run after that. onStart fills the date and owner fields and registers the delete listeners.
 * postRequest validates the form and calls addAllFiles, which renames attachments to URL-encoded
 * names. After success, failure or a size rejection, restoreAttachmentNames renames them back.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.moodlog.CommentLog;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.bean.moodlog.PeopleLogAttachFiles;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.sound_recorder.MP3Recorder;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithMP3Recorder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * ValidFragment is suppressed because the arguments are passed through constructors instead of the
 * argument bundle. A fragment that the system recreates through the no-arg constructor therefore
 * has its mode, log and action unset.
 */
@SuppressLint("ValidFragment")
public class MoodLogEditFragment extends Fragment implements View.OnClickListener,
        ViewBehavioralController.OnViewFoundListener,
        AttachmentView.PostDeleteRequestListener,
        InputViewWithMP3Recorder.PostRecorderDeleteRequestListener {

    private GridActivity mBaseContext;
    /**
     * Request URL that postRequest passes to HttpSender.
     */
    private String mAction;
    private DatePickerWidget mDatePicker;
    private PeopleLog mPeopleLog;
    /**
     * String resource used as the screen title, and also compared against moodlog_add,
     * moodlog_edit and moodlog_view throughout to pick the behaviour.
     */
    private int mTitleRes;
    private AttachmentView mAttachmentView;
    private InputViewWithMP3Recorder mContentInputView;
    private View mContentView;
    private InputViewWithMP3Recorder mSummaryInputView;
    private ViewBehavioralController mFactory;
    /**
     * Set only by the four-argument constructor, together with isFromServiceRecord. postRequest
     * sends it as peopleLog.serviceRecordId.
     */
    private String mServiceRecordId;
    /**
     * When true, onStart locks the owner, date and address fields, and postRequest adds the
     * service record id and organization name.
     */
    private boolean isFromServiceRecord = false;
    /**
     * Read from the arguments in onCreate and echoed back to the target fragment by sendResult.
     */
    private String select_action;

    public MoodLogEditFragment() {
        super();
    }

    public MoodLogEditFragment(String action, PeopleLog moodlog) {
        super();
        this.mAction = action;
        this.mPeopleLog = moodlog;
    }

    public MoodLogEditFragment(String action, PeopleLog moodlog, int titleRes) {
        super();
        this.mAction = action;
        this.mPeopleLog = moodlog;
        this.mTitleRes = titleRes;
    }

    public MoodLogEditFragment(
            String action, PeopleLog moodlog, int titleRes, String serviceRecordId) {
        super();
        this.mAction = action;
        this.mPeopleLog = moodlog;
        this.mTitleRes = titleRes;
        this.mServiceRecordId = serviceRecordId;
        this.isFromServiceRecord = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBaseContext = (GridActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle b=getArguments();
        if(null != b){
            select_action=b.getString("select_action");
        }
        // setActionBarLayout returns null without a support action bar; the lookups below assume
        // one exists.
        View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
        TextView textView = (TextView) actionBarView.findViewById(R.id.moodlog_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(mTitleRes);
        // The shared layout's add button is given the cancel drawable and the search icon is given
        // the submit drawable. All three icons share ViewMenuClickListener, which tells them apart
        // by view id.
        ImageView moodlog_cancle = (ImageView) actionBarView.findViewById(R.id.moodlog_addId);
        moodlog_cancle.setImageResource(R.drawable.cancel);
        moodlog_cancle.setOnClickListener(new ViewMenuClickListener());

        ImageView moodlog_submit = (ImageView) actionBarView.findViewById(R.id.moodlog_searchId);
        moodlog_submit.setImageResource(R.drawable.sumbit);
        moodlog_submit.setOnClickListener(new ViewMenuClickListener());

        // View mode is read-only, so the submit icon is hidden.
        if (mTitleRes == R.string.moodlog_view) {
            moodlog_submit.setVisibility(View.GONE);
        } else {
            moodlog_submit.setVisibility(View.VISIBLE);
        }
        Spinner spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
        spinner.setVisibility(View.GONE);

        ImageView moodlog_icon = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
        moodlog_icon.setImageResource(R.drawable.org_normal);
        moodlog_icon.setOnClickListener(new ViewMenuClickListener());

        // The caller is the view passed to setPickerCaller in onClick, and it is cast to EditText.
        // Cancelling the picker clears the field instead of keeping the old date.
        mDatePicker = new DatePickerWidget(mBaseContext) {
            @Override
            public void onDatePicked(String date, View caller) {
                ((EditText)caller).setText(date);
            }

            @Override
            public void onCanceled(View caller) {
                ((EditText)caller).setText("");
            }
        };

        // The controller takes its field values from makeConvenientDataSource, and reports each
        // configured view to onFound, which disables them in view mode.
        mFactory = new ViewBehavioralController() {
            @Override
            protected SparseArray<Object> getConvenientDataSource() {
                return makeConvenientDataSource();
            }
        };
        mFactory.setOnViewFoundListener(this);
    }

    /**
     * Routes the three action bar icons by id. After any of them, the soft keyboard is hidden
     * through the content input view.
     */
    private class ViewMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.moodlog_icon:
                    // Toggles the host activity's drawer on the start edge.
                    if(((GridActivity) getActivity()).mContentLayout.isDrawerOpen(Gravity.START)){
                        ((GridActivity) getActivity()).mContentLayout.closeDrawer(Gravity.START);
                    }else{
                        ((GridActivity) getActivity()).mContentLayout.openDrawer(Gravity.START);
                    }
                    break;
                case R.id.moodlog_addId:
                    // Cancel reports RESULT_OK and select_action to the target fragment before
                    // leaving the form, as the back key does in getFocus.
                    sendResult(Activity.RESULT_OK);
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case R.id.moodlog_searchId:
                    postRequest();
                    break;
                default:
                    break;
            }
            Utils.hideSoftInput(mBaseContext, mContentInputView);
        }
    }

    private View setActionBarLayout(int layoutId) {
        View v = null;
        ActionBar actionBar = mBaseContext.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflator.inflate(layoutId, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
        }
        return v;
    }

    /**
     * Maps form view ids to values taken from mPeopleLog. The map stays empty when there is no
     * log, as when adding. As a side effect, it loads the log's existing content recordings,
     * summary recordings and attachments into their views. In view mode it also disables the
     * attachment and record buttons, so those views must already be set.
     */
    protected SparseArray<Object> makeConvenientDataSource() {
        SparseArray<Object> data = new SparseArray<Object>();
        // Dates are shown as year-month-day, the same pattern onStart and the comment rows use.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (null != mPeopleLog) {
            data.put(R.id.moodlog_title, mPeopleLog.getTitle());
            data.put(R.id.moodlog_belonger, mPeopleLog.getBelonger());
            data.put(R.id.moodlog_publishdate, sdf.format(mPeopleLog.getPublishDate()));
            data.put(R.id.moodlog_address, mPeopleLog.getAddress());
            data.put(R.id.moodlog_content, mPeopleLog.getContents());
            data.put(R.id.moodlog_summary, mPeopleLog.getSummary());
            // A single list serves all three file groups; convertPeopleLogFileToAtttachFiles
            // clears and refills it before each group is handed to its view.
            List<AttachFile> attachs = new ArrayList<>();
            if (null != mPeopleLog.getPeopleLogContentFiles()) {
                convertPeopleLogFileToAtttachFiles(mPeopleLog.getPeopleLogContentFiles(), attachs);
                mContentInputView.convertFileToRecorder(attachs);
            }
            if (null != mPeopleLog.getPeopleLogSummaryFiles()) {
                convertPeopleLogFileToAtttachFiles(mPeopleLog.getPeopleLogSummaryFiles(), attachs);
                mSummaryInputView.convertFileToRecorder(attachs);
            }
            if (null != mPeopleLog.getPeopleLogFiles()) {
                convertPeopleLogFileToAtttachFiles(mPeopleLog.getPeopleLogFiles(), attachs);
                mAttachmentView.convertFileToAttachments(attachs);
            }
            //如果是查看民情日志界面,则禁用附件和录音按钮
            if (mTitleRes == R.string.moodlog_view) {
                mAttachmentView.disableAttachmentBtns();
                mContentInputView.disableRecordBtn();
                mSummaryInputView.disableRecordBtn();
            }
        }
        return data;
    }

    /**
     * Clears the target list, then copies name, actual URL and id for each entry. The numeric id
     * becomes a string, so 42 becomes "42".
     */
    private void convertPeopleLogFileToAtttachFiles(List<PeopleLogAttachFiles> files,
                                                    List<AttachFile> attachs) {
        attachs.clear();
        for (PeopleLogAttachFiles file : files) {
            AttachFile attach = new AttachFile();
            attach.setFileName(file.getFileName());
            attach.setFileActualUrl(file.getFileActualUrl());
            attach.setId(file.getId() + "");
            attachs.add(attach);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No parent is given, so the layout is inflated without a root.
        mContentView = inflater.inflate(R.layout.fragment_moodlog_edit, null);
        LinearLayout ll;
        // Only view mode fills the comment list at the bottom of the form.
        if (mTitleRes == R.string.moodlog_view) {
            ll = (LinearLayout) mContentView.findViewById(R.id.moodlog_comment_bottom);
            fillCommentData(ll);
        }
        mAttachmentView = (AttachmentView) mContentView.findViewById(R.id.moodlog_attachment_view);
        mAttachmentView.setFragment(MoodLogEditFragment.this);
        mContentInputView =
                (InputViewWithMP3Recorder) mContentView.findViewById(R.id.moodlog_content);
        mSummaryInputView =
                (InputViewWithMP3Recorder) mContentView.findViewById(R.id.moodlog_summary);
        // Applied after the three custom views are found, because filling the form from
        // makeConvenientDataSource dereferences them.
        mFactory.applyConfig(mContentView, "Moodlog");
        return mContentView;
    }

    private void fillCommentData(LinearLayout ll) {
        ListView listView = (ListView) ll.findViewById(R.id.moodlog_comment_listView);
        listView.setAdapter(new CommentsAdapter());

    }

    /**
     * Lists the log's comments as plain TextView rows. When there are none, it shows one
     * placeholder row instead.
     */
    private class CommentsAdapter extends BaseAdapter {

        List<CommentLog> comments = null;

        /**
         * With no log, as when adding, the list starts empty and only the placeholder row appears.
         */
        public CommentsAdapter() {
            if (null != mPeopleLog) {
                comments = mPeopleLog.getComments();
            } else {
                comments = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            //if none comment,to show the promt string
            return comments.size() == 0 ? 1 : comments.size();
        }

        @Override
        public Object getItem(int position) {
            // Never reached for the placeholder row, because getView checks for an empty list
            // before calling this.
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Formats each comment's time as year-month-day inside the row text.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so colour and size are set only when a new TextView is created.
            if (null == convertView) {
                convertView = new TextView(mBaseContext);
                TextView text = ((TextView) convertView);
                text.setTextColor(getResources().getColor(R.color.Black));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.text_medium));
            }
            if (comments.size() == 0) {
                ((TextView) convertView).setText("暂无点评");
            } else {
                // The row reads the commenting user, the literal word joining them to the
                // formatted date, another literal label, and then the comment text.
                CommentLog cl = (CommentLog) getItem(position);
                String contents =
                        cl.getCommentUser() + " 在 " + sdf.format(cl.getCommentTime()) + " 点评: "
                                + cl.getComments();
                ((TextView) convertView).setText(contents);
            }

            return convertView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Copies the screen title to the host activity's mTitle field.
        mBaseContext.mTitle = this.getString(mTitleRes);
        InputView publishDate =
                (InputView) mContentView.findViewById(R.id.moodlog_publishdate);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // An existing log shows its own publish date, and a new one starts at today's date.
        if (null != mPeopleLog) {
            publishDate.setText(dateFormat.format(mPeopleLog.getPublishDate()));
        } else {
            publishDate.setText(dateFormat.format(new Date()));
        }
        // Tapping the date field goes through onClick, which opens the date picker.
        publishDate.setOnClickListener(this);
        InputView belonger =
                (InputView) mContentView.findViewById(R.id.moodlog_belonger);
        // Only add mode pre-fills the owner with the logged-in user; edit and view keep the log's
        // value.
        if (mTitleRes == R.string.moodlog_add) {
            belonger.setText(Utils.getCurrentLoginUsername());
        }
        if (isFromServiceRecord) {
            belonger.setEnabled(false);
            publishDate.setEnabled(false);
            mContentView.findViewById(R.id.moodlog_address).setEnabled(false);
        }
        // Listeners are registered here, after onCreateView has found the three views.
        mAttachmentView.setPostDeleteRequestListener(this);
        mContentInputView.setRecorderPostDeleteRequestListener(this);
        mSummaryInputView.setRecorderPostDeleteRequestListener(this);
    }

    /**
     * Validates the form, enforces the summary length and total file size, then uploads the fields
     * and files. Each rejection shows a tip and returns without popping the form.
     */
    private void postRequest() {
        // A recorded content clip counts as content, so the text field is no longer required.
        if (mContentInputView.getRecorders().size() > 0)
            mFactory.ignoreRequired(R.id.moodlog_content);
        Map<String, String> params = mFactory.getRequestParams();

        if (mFactory.validateRequestParams(params)) {
            if (mTitleRes == R.string.moodlog_edit) {
                // Edit mode sends the existing log id, so mPeopleLog must be non-null there.
                params.put("peopleLog.id", "" + mPeopleLog.getId());
            }
            // The summary length is checked before addAllFiles, so a too-long summary never
            // renames any file.
            if (mSummaryInputView.getText().toString().length() > 100) {
                Utils.showTip("总结内容字数不得大于100字！",false);
            } else {
                // The log is filed under the organization currently selected in
                // CommonVariable.CURRENTORGLIST.
                params.put("peopleLog.organization.id", ""
                        + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
                boolean isAttachment = false;
                Map<String, java.util.List<File>> files = new HashMap<String, java.util.List<File>>();
                // From here on, attachments carry encoded names. Each exit path below (size
                // rejection, onFail, onReceive) calls restoreAttachmentNames.
                addAllFiles(files);
                // Sums the bytes of the attachments and both recording lists. The total is compared
                // in bytes, so anything above exactly 8 MiB is rejected.
                int maxFileSize = 0;
                // isAttachment is set when any of the three lists is non-empty, so recordings
                // alone also mark the log as having attachments.
                for (List<File> list : files.values()) {
                    if (list.size() > 0) {
                        isAttachment = true;
                        for (File file : list) {
                            // 附件总量不得超过8M
                            maxFileSize += file.length();
                        }
                    }
                }
                // The limit is CommonConstant.MAX_UPLOAD_SIZE mebibytes converted to bytes. On
                // rejection, the names are put back at once so the files keep their original
                // names.
                if (maxFileSize > CommonConstant.MAX_UPLOAD_SIZE * 1024 * 1024) {
                    Utils.showTip("附件总量不得超过8M",false);
                    restoreAttachmentNames();
                } else {
                    //设置附件标识
                    params.put("peopleLog.isAttachment", "" + isAttachment);
                    //如果是民情日志创建与服务记录相关联
                    if (isFromServiceRecord) {
                        // Both values come from the linked log, so in this mode mPeopleLog and its
                        // organization must be non-null.
                        params.put("peopleLog.serviceRecordId",
                                mServiceRecordId);
                        params.put("peopleLog.organization.orgName", mPeopleLog
                                .getOrganization().getOrgName());
                    }
                    // The parameters go in encoded form, with the three file lists from
                    // addAllFiles.
                    HttpSender httpSender = new HttpSender(mBaseContext, HttpFactory
                            .getInstance().getHttpClient(), mAction, HttpUtils
                            .constructParameter(params), true, files, false, true, new HttpCallback() {
                        @Override
                        public void onReceive(String result, int... tags) {
                            // After the upload, attachments are renamed back to the names saved by
                            // addAllFiles. The renaming runs on a background thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    restoreAttachmentNames();
                                }
                            }).start();
                            Utils.hideSoftInput(mBaseContext, mContentView);
                            mBaseContext.getSupportFragmentManager().popBackStack();
                        }

                        // On failure, the server message is shown and the form stays open, so the
                        // user can submit again with the original file names restored.
                        @Override
                        public void onFail(String result, int... tags) {
                            Utils.showTip(result, false);
                            restoreAttachmentNames();
                        }
                    }, -1);
                    // The request runs through the dialog instance of HttpFactory, which shows
                    // progress while it runs.
                    HttpFactory.getDialogInstance(mBaseContext).execRequestShowProgress(httpSender);
                }
            }
        }
    }

    /**
     * Attachments of the current upload. addAllFiles replaces entries with the renamed File
     * objects, and the indexes line up with oldFileNames.
     */
    private ArrayList<File> mAttachments = new ArrayList<>();

    private String mFileNameWithoutPath;
    /**
     * Original names by index. An entry stays null for a zero-length file, which is neither
     * renamed nor uploaded.
     */
    private String[] oldFileNames;

    /**
     * Renames each renamed attachment back to its saved name in the same directory. For example,
     * "a+b.jpg" goes back to "a b.jpg". Null entries are skipped.
     */
    private void restoreAttachmentNames() {
        for (int i = 0; i < mAttachments.size(); i++) {
            File currentFile = mAttachments.get(i);
            if (oldFileNames[i] != null) {
                currentFile.renameTo(new File(currentFile.getParentFile(), oldFileNames[i]));
            }
        }
    }
    /**
     * Fills the map under attachFiles, contentAttachFiles and summaryAttachFiles. Edit mode takes
     * only the "ForUpdate" lists from each view and add mode takes the full lists. Any other mode,
     * such as view, leaves all three lists empty.
     */
    private void addAllFiles(Map<String, List<File>> files) {
        List<File> filelist = new LinkedList<File>();
        mAttachments.clear();
        if (mTitleRes == R.string.moodlog_edit) {
            mAttachments.addAll(mAttachmentView.getAttachmentsListForUpdate());
        }else if(mTitleRes ==R.string.moodlog_add){
            mAttachments.addAll(mAttachmentView.getAttachmentsList());
        }

        oldFileNames = new String[mAttachments.size()];
        for (int i = 0; i < mAttachments.size(); i++) {
            File currentFile = mAttachments.get(i);
            // Zero-length files are left out of the upload and keep their names.
            if (currentFile.length() != 0) {
                oldFileNames[i] = currentFile.getName();
                // The directory is taken from each non-empty file, so its rename stays in that
                // file's own directory. For "/sdcard/x/a.jpg" it is "/sdcard/x/".
                mFileNameWithoutPath = currentFile.getPath().substring(0, currentFile
                        .getPath().length() - currentFile.getName().length());

                try {
                    // URLEncoder turns a space into '+' and escapes other reserved characters, so
                    // "a b.jpg" becomes "a+b.jpg".
                    String newName = URLEncoder.encode(currentFile.getName(), "utf-8");
                    Log.v("test", "name:" + newName);

                    // If the rename fails, the original File stays in place and is uploaded under
                    // its existing name.
                    if (currentFile.renameTo(new File(mFileNameWithoutPath + newName))) {
                        currentFile = new File(mFileNameWithoutPath + newName);
                        mAttachments.set(i, currentFile);
                    }
                } catch (UnsupportedEncodingException e) {
                    Debug.Log(e);
                }
                // The file is queued whether or not the rename succeeded.
                filelist.add(currentFile);
            }
        }
        files.put("attachFiles",filelist);

        List<File> contentList = new LinkedList<File>();
        List<File> summaryList = new LinkedList<File>();
        // The content and summary recordings are chosen by mode just like the attachments, so both
        // lists stay empty in view mode.
        if (mTitleRes == R.string.moodlog_add) {
            for (MP3Recorder recorder : mContentInputView.getRecorders()) {
                {
                    contentList.add(recorder.getmRecordFile());
                }

            }
            for (MP3Recorder recorder : mSummaryInputView.getRecorders()) {
                summaryList.add(recorder.getmRecordFile());
            }
        } else if (mTitleRes == R.string.moodlog_edit) {
            for (MP3Recorder recorder : mContentInputView.getRecordersForUpdate()) {
                contentList.add(recorder.getmRecordFile());
            }
            for (MP3Recorder recorder : mSummaryInputView.getRecordersForUpdate()) {
                summaryList.add(recorder.getmRecordFile());
            }
        }


        files.put("contentAttachFiles", contentList);
        files.put("summaryAttachFiles", summaryList);
        Log.v("test", "files:" + filelist);
    }

    @Override
    public void onClick(View v) {
        // Only the publish date field is wired to this listener; the picker it opens rejects dates
        // after today.
        switch (v.getId()) {
            case R.id.moodlog_publishdate:
                mDatePicker.notAllowAfterToday().setPickerCaller(v).showDatePicker();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFound(View view, ControllerCore.ViewAttribute config) {
        // In view mode, every view configured by the controller is disabled, which makes the whole
        // form read-only.
        if (mTitleRes == R.string.moodlog_view) {
            view.setEnabled(false);
        }
    }

    /**
     * Handles results of the attachment view's picker requests. Gallery picks arrive as a path
     * list under "return_image_path" and are wrapped into AttachFile objects. A camera result adds
     * the captured file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // pictures picked from the gallery
        if (requestCode == AttachmentView.REQUEST_CODE_IMAGE_BROWSE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> pathList = data.getStringArrayListExtra("return_image_path");
            // A missing path list adds nothing.
            if(null != pathList) {
                ArrayList<AttachFile> fileList = new ArrayList<>();
                for (String path : pathList) {
                    File file = new File(path);
                    AttachFile attachFile = new AttachFile();
                    attachFile.setAttachFileByFile(file);
                    fileList.add(attachFile);
                }
                mAttachmentView.convertFileToAttachments(fileList);
            }

        }
        // photo taken with the camera
        if(requestCode == AttachmentView.REQUEST_CODE_CAMERA && resultCode ==Activity.RESULT_OK){
                mAttachmentView.addCameraFileToAttachments();
            }
    }

    /**
     * Sends a request to delete the attachment with this id, passed as a query parameter. For id
     * 7, the URL ends in "?peopleLogAttachFile.id=7".
     */
    @Override
    public void postDeleteRequest(String id) {
        HttpSender httpSender = new HttpSender(
                mBaseContext,
                HttpFactory.getInstance().getHttpClient(),
                mBaseContext.getString(
                        R.string.action_attachment_delete)
                        + "?peopleLogAttachFile.id="
                        + id,
                null,
                null,
                false,
                false,
                null,
                0
        );
        HttpFactory.getInstance().execRequest(httpSender);
    }

    @Override
    public void onResume() {
        // Focus is claimed on every resume so that the root view's key listener receives the back
        // key.
        getFocus();
        super.onResume();
    }

    /**
     * Does nothing without a target fragment. Otherwise it calls the target's onActivityResult
     * directly with the target request code and select_action.
     */
    public void sendResult(int resultCode) {
        if (null != getTargetFragment()) {
            Intent i = new Intent();
            i.putExtra("select_action", select_action);
            getTargetFragment().onActivityResult(
                    getTargetRequestCode(),	resultCode, i);
        }
    }

    /**
     * Makes the root view focusable in touch mode and gives it focus, so it gets key events. On
     * the release of the back key, it reports RESULT_OK, pops the back stack and consumes the
     * event by returning true. Other events return false.
     */
    private void getFocus(){
        mContentView.setFocusableInTouchMode(true);
        mContentView.requestFocus();
        mContentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    sendResult(Activity.RESULT_OK);
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
    }
}
