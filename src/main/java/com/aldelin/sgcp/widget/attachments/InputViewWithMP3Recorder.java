/*
 * A form field that pairs a titled text input with a list of MP3 recordings attached to it.
 * Recordings arrive in two ways: the launcher's completion callback adds newly made ones, and
 * convertFileToRecorder adds existing attachments. Both paths append to mRecorders and
 * mAttachFiles at the same time, so one list position refers to the same recording in each.
 * RecorderAdapter draws the list and starts a LoadingRecorders download for any row whose file is
 * not on disk yet. One shared dialog plays or removes the row last opened through showDialog, and
 * every list refresh goes through refreshList posted to mHandler.
 */
package com.aldelin.sgcp.widget.attachments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.sound_recorder.MP3Recorder;
import com.aldelin.sgcp.util.sound_recorder.SoundMP3RecorderLauncher;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions and dialogPosition index mRecorders and mAttachFiles alike, so any code that
 * adds or removes must change both lists at the same index.
 */
public class InputViewWithMP3Recorder extends LinearLayout {

    /**
     * Used only to read the standard android "hint" attribute from the XML attribute set.
     */
    private final String nameSpace = "http://schemas.android.com/apk/res/android";
    /**
     * File names are appended to this string directly with no separator added, and every local
     * path built this way is checked with isInsideRecorderPath before use.
     */
    private final String recorderPath = CommonConstant.RECORDING_CACHE_PATH;
    private Context mContext;
    private Fragment mFragment;
    private EditText mInputText;
    private TextView mInputTitle;
    public ImageButton mRecorderIcon;
    public ImageButton mVideoIcon;
    public ImageButton mPhotoIcon;
    private ListViewInScrollView mRecordedList;
    private TextView mRecorderNum;
    private LinearLayout mContent_layout;

    private String mHint;
    private boolean mRequire;
    /**
     * Only a starting value; init replaces it with the requiredicon_height dimension before any
     * icon is drawn.
     */
    private int mRequiredIconHeight = 45;
    private int mMaxLen;
    private String mTitle;
    private int mMaxLine;
    private String mContentType;
    private String name;

    private LayoutInflater mInflater;
    private RecorderAdapter mRecorderAdapter;
    private SoundMP3RecorderLauncher mLauncher;
    private List<MP3Recorder> mRecorders = new ArrayList<MP3Recorder>();
    private List<AttachFile> mAttachFiles = new ArrayList<AttachFile>();
    /**
     * Every download task started by the adapter is kept here so clear() can cancel the ones still
     * running.
     */
    private List<LoadingRecorders> currentLoadingList;
    /**
     * Holds the names of files added by convertFileToRecorder. It skips duplicate attachments and
     * separates existing recordings from new ones in getRecordersForUpdate.
     */
    private List<String> mNameListForCheck = new ArrayList<String>();

    public static final int MAP_CHOICE_ADDRESS = 1;
    public static final int REQUEST_CODE_CAMERA = 0x333;
    public static final int REQUEST_CODE_IMAGE_BROWSE = 0x444;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so posted
     * refreshes touch the adapter on that thread.
     */
    private Handler mHandler = new Handler();
    private TextView rateMap;

    public void setFragment(Fragment fra) {
        this.mFragment = fra;
    }

    public String getmContentType() {
        return mContentType;
    }

    public void setInputLine(int mMaxLine) {
        this.mMaxLine = mMaxLine;
        mInputText.setLines(mMaxLine);
    }

    /**
     * The value must be non-null because equals is called on it. "content" drops the background,
     * and any other value applies the bordered drawable.
     */
    public void setmContentType(String mContentType) {
        this.mContentType = mContentType;
        if (mContentType.equals("content")) {
            mContent_layout.setBackground(null);
        } else {
            mContent_layout
                    .setBackground(getResources().getDrawable(R.drawable.inputview_with_recorder_bg));
        }
    }

    public void setTitleVisible(boolean isShow) {
        if (isShow) {
            mInputTitle.setVisibility(VISIBLE);
        } else {
            mInputTitle.setVisibility(GONE);
        }
    }

    public InputViewWithMP3Recorder(Context context) {
        super(context);
        this.init(context, null);
    }

    public InputViewWithMP3Recorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public InputViewWithMP3Recorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    /**
     * Inflates the layout without attaching it, adds it by hand, looks up the child views, and
     * then applies the XML attributes. The icon height is read before setRequiredIcon runs, so the
     * first icon already has its final size.
     */
    private void init(Context c, AttributeSet attrs) {
        this.mContext = c;
        mInflater = LayoutInflater.from(c);
        View v = mInflater.inflate(R.layout.new_inputview_with_recorder, this, false);
        this.addView(v);
        mInputText = ((EditText) v.findViewById(R.id.inputrecorder_edittext));
        mInputTitle = ((TextView) v.findViewById(R.id.inputrecorder_title));
        mRecorderIcon = ((ImageButton) v.findViewById(R.id.inputrecorder_icon_btn));
        mVideoIcon = ((ImageButton) v.findViewById(R.id.inputvideo_icon_btn));
        mPhotoIcon = ((ImageButton) v.findViewById(R.id.inputphoto_icon_btn));
        mRecordedList = ((ListViewInScrollView) v.findViewById(R.id.inputrecorder_list));
        mRecorderNum = ((TextView) v.findViewById(R.id.inputrecoder_num));
        rateMap = (TextView) v.findViewById(R.id.rateMap);
        mContent_layout = (LinearLayout) v.findViewById(R.id.content_layoutId);

        mRequiredIconHeight = c.getResources().getDimensionPixelSize(R.dimen.requiredicon_height);

        // Without attributes the hint, title, required flag, length limit and line count keep
        // their defaults, and no required icon is set.
        if (attrs != null) {
            // Only a hint given as a resource reference is picked up here. A literal hint falls
            // back to the use_recorder string.
            mHint = c.getString(attrs.getAttributeResourceValue(nameSpace, "hint",
                    R.string.use_recorder));

            TypedArray tArray = c.obtainStyledAttributes(attrs, R.styleable.InputViewWithRecorder);
            // Styleable indices are positional: 0 is the title, 1 the required flag, 2 the max
            // length and 3 the line count. A 0 for length or lines means that setting is left
            // untouched.
            mRequire = tArray.getBoolean(1, false);
            // 得到EditText的最大输入控制
            mMaxLen = tArray.getInt(2, 0);
            // 得到title文本
            mTitle = tArray.getString(0);
            // 得到EditText的文本行数
            mMaxLine = tArray.getInt(3, 0);
            tArray.recycle();

            this.setInputHint(mHint);
            this.setRequiredIcon();
            mInputTitle.setText(mTitle);

            if (mMaxLen != 0) {
                this.setMaxInputLength(mMaxLen);
            }

            if (mMaxLine != 0) {
                this.setInputLine(mMaxLine);
            }

        }

        // The loading list is created whether or not attributes are supplied.
        currentLoadingList = new ArrayList<InputViewWithMP3Recorder.LoadingRecorders>();

        // A recording that finishes without a file is ignored. A recording with a file goes into
        // both lists, but not into mNameListForCheck, so getRecordersForUpdate treats it as new.
        mLauncher = new SoundMP3RecorderLauncher(c) {
            @Override
            public void onRecordingComplete(MP3Recorder record) {
                if (record.getmRecordFile() != null) {
                    mRecorders.add(record);
                    AttachFile attachFile = new AttachFile();
                    attachFile.setAttachFileByFile(record.getmRecordFile());
                    mAttachFiles.add(attachFile);
                    mHandler.post(refreshList);
                }
            }
        };

        // All three buttons share one listener, but only the recorder button leads to any action.
        mRecorderAdapter = new RecorderAdapter();
        mRecorderIcon.setOnClickListener(onClick);
        mVideoIcon.setOnClickListener(onClick);
        mPhotoIcon.setOnClickListener(onClick);
        mRecordedList.setAdapter(mRecorderAdapter);
    }

    /**
     * Replaces every existing input filter with a single LengthFilter.
     */
    public void setMaxInputLength(int len) {
        this.mMaxLen = len;
        mInputText.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(mMaxLen)
        });
    }

    public void setInputHint(String hint) {
        this.mHint = hint;
        mInputText.setHint(mHint);
    }

    /**
     * Redraws the title's left drawable from the current mRequire and mRequiredIconHeight values.
     */
    public void setRequiredIcon() {
        mInputTitle.setCompoundDrawablesWithIntrinsicBounds(Utils.getRequiredIcon(
                mRequiredIconHeight, mRequire), null, null, null);
    }

    public void setRequiredIconDisplay(boolean display) {
        this.mRequire = display;
        mInputTitle.setCompoundDrawablesWithIntrinsicBounds(Utils.getRequiredIcon(
                mRequiredIconHeight, mRequire), null, null, null);
    }

    public void disableRequiredIcon() {
        this.mRequire = false;
        this.setRequiredIcon();
    }

    public void enableRequiredIcon() {
        this.mRequire = true;
        this.setRequiredIcon();
    }

    public void setText(CharSequence text) {
        mInputText.setText(text);
    }

    public void setText(String text) {
        mInputText.setText(text);
    }

    public void setTitle(String text) {
        mInputTitle.setText(text);
    }

    public void setTitle(int id) {
        mInputTitle.setText(mContext.getString(id));
    }

    public String getText() {
        return mInputText.getText().toString();
    }

    // ------------------------录音--------------------------------------
    private void setRecorderNums(int nums) {
        // A count of zero leaves the label empty instead of showing "0".
        mRecorderNum.setText(nums == 0 ? "" : nums + "");
    }

    private OnClickListener onClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.inputrecorder_icon_btn:
                    // 使用mp3方式录音
                    mLauncher.showRecordDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Updates the count label and redraws the rows. Callers post it rather than run it, so
     * off-thread callbacks also reach the adapter on the handler's thread.
     */
    private Runnable refreshList = new Runnable() {

        @Override
        public void run() {
            setRecorderNums(mRecorders.size());
            mRecorderAdapter.notifyDataSetChanged();
        }
    };

    /**
     * An attachment is accepted only if its name ends in ".mp3", is not already registered, and
     * resolves inside the recording folder. For example, a second "a.mp3" is skipped, and so is a
     * name that climbs out through "..". The recorder's file need not exist yet; the adapter
     * downloads it when its row is drawn. A refresh is posted even when nothing was added.
     */
    public void convertFileToRecorder(List<AttachFile> files) {
        for (AttachFile file : files) {
            if (file.getFileName().endsWith(".mp3") && !mNameListForCheck.contains(file.getFileName())
                    && isInsideRecorderPath(new File(recorderPath + file.getFileName()))) {
                MP3Recorder record = new MP3Recorder();
                record.setmRecordFile(new File(recorderPath + file.getFileName()));
                mAttachFiles.add(file);
                mNameListForCheck.add(file.getFileName());
                mRecorders.add(record);
            }
        }
        mHandler.post(refreshList);
    }

    /**
     * Resolves both paths canonically and requires the target to start with the base plus a
     * separator. With base /c/rec, /c/rec/a.mp3 passes, while /c/records/a.mp3 and /c/rec itself
     * fail. Any IOException counts as outside.
     */
    private boolean isInsideRecorderPath(File file) {
        try {
            String base = new File(recorderPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Cancels unfinished downloads with interruption before emptying the four lists, then posts a
     * refresh so the list and count show empty.
     */
    public void clear() {
        for (LoadingRecorders load : currentLoadingList) {
            if (!load.isCancelled()) {
                load.cancel(true);
            }
        }
        currentLoadingList.clear();
        mNameListForCheck.clear();
        mAttachFiles.clear();
        mRecorders.clear();
        mHandler.post(refreshList);
    }

    /**
     * Each entry is a new AttachFile built only from the recording's file through
     * setAttachFileByFile. Entries are not taken from mAttachFiles.
     */
    public List<AttachFile> getAttachFileRecorder() {
        List<AttachFile> result = new ArrayList<AttachFile>();
        for (MP3Recorder record : mRecorders) {
            AttachFile mAttachFile = new AttachFile();
            mAttachFile.setAttachFileByFile(record.getmRecordFile());
            result.add(mAttachFile);
        }
        return result;
    }

    /**
     * Returns recordings whose file name was not registered by convertFileToRecorder, which in
     * practice are those added by the launcher callback.
     */
    public List<MP3Recorder> getRecordersForUpdate() {
        List<MP3Recorder> result = new ArrayList<MP3Recorder>();
        for (MP3Recorder record : mRecorders) {
            if (!mNameListForCheck.contains(record.getmRecordFile().getName()))
                result.add(record);
        }
        return result;
    }

    /**
     * Returns the live list itself, so callers that change it also change what the adapter shows.
     */
    public List<MP3Recorder> getRecorders() {
        return mRecorders;
    }

    /**
     * The adapter inflates one dialog view and builds one dialog in its constructor, and every row
     * shares them. dialogPosition records which row opened the dialog, and the play and remove
     * actions act on that index.
     */
    private class RecorderAdapter extends BaseAdapter {

        MP3Recorder recorder;
        /**
         * 0 means idle and any positive value means playing. The play option toggles between the
         * two.
         */
        private int playCount;
        private int dialogPosition;
        private MP3Recorder playingRecorder;
        private ViewHolder viewHolder = null;;
        String unit = "";
        long len = 0;
        View dialogView = null;
        BaseDialog.Builder dialog;

        public RecorderAdapter() {
            dialogView = mInflater.inflate(R.layout.recorder_play_dialog_layout, null);
            dialog = new BaseDialog.Builder(mContext).addCloseIcon().setTitle(R.string.operation)
                    .setDialogContentView(dialogView);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mRecorders.get(position);
        }

        @Override
        public int getCount() {
            return mRecorders.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            recorder = (MP3Recorder) getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sound_recorder_list_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.recorderNameView = (TextView) convertView.findViewById(R.id.audio_name);
                viewHolder.recorderSizeView = (TextView) convertView.findViewById(R.id.audio_size);
                viewHolder.llyout = (LinearLayout) convertView.findViewById(R.id.audio_info_layout);

                // These lookups go into the shared dialogView, so every holder points at the same
                // dialog TextViews.
                viewHolder.dialogNameView = (TextView) dialogView.findViewById(R.id.recorder_name);
                viewHolder.dialogRemoveView = (TextView) dialogView
                        .findViewById(R.id.recorder_remove);

                // Read only when a row is first inflated. disableRecordBtn updates the shared
                // remove view directly for later changes.
                if (isViewMode) {
                    viewHolder.dialogRemoveView.setEnabled(false);
                    viewHolder.dialogRemoveView.setTextColor(mContext.getResources().getColor(
                            R.color.sgcp_gray));
                } else {
                    viewHolder.dialogRemoveView.setEnabled(true);
                    viewHolder.dialogRemoveView.setTextColor(mContext.getResources().getColor(
                            R.color.Black));
                    viewHolder.dialogRemoveView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Uses the row whose dialog is open, not the row that was being drawn
                            // when this listener was attached.
                            final int pos = dialogPosition;
                            // A server delete is requested only when the attachment has an actual
                            // URL and a listener is set. The id is read before the lists change,
                            // and the listener runs on a new thread, off the UI thread.
                            if (mAttachFiles.get(pos).getFileActualUrl() != null
                                    && postRecorderDeleteRequestListener != null) {
                                final String id = mAttachFiles.get(pos).getId();
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        postRecorderDeleteRequestListener
                                                .postDeleteRequest(id);
                                    }
                                }).start();
                            }
                            // Both lists drop the same index when the local file is deleted or was
                            // never downloaded. On failure neither list changes, which keeps them
                            // aligned.
                            File recordFile = mRecorders.get(pos).getmRecordFile();
                            if (!recordFile.exists() || recordFile.delete()) {
                                mRecorders.remove(pos);
                                // keep the attachment list aligned with the recorder list
                                mAttachFiles.remove(pos);
                            }
                            else {
                                Utils.showTip("移除失败", false);
                            }
                            // The refresh and the dismissal happen whether or not the local delete
                            // succeeded.
                            mHandler.post(refreshList);
                            dialog.dismiss();
                        }
                    });
                }

                viewHolder.dialogRestoreView = (TextView) dialogView
                        .findViewById(R.id.recorder_show_path);

                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ProgressBar recorderPb = (ProgressBar) convertView
                    .findViewById(R.id.audio_download_progressbar);

            // Whenever a row with a local file is drawn, the play listener is attached again to
            // the shared dialog view. When clicked it reads dialogPosition, so it plays whichever
            // row's dialog is open.
            viewHolder.dialogPlayView = (TextView) dialogView.findViewById(R.id.recorder_play);
            if (recorder.getmRecordFile().exists()) {
                viewHolder.dialogPlayView.setText(R.string.play);
                viewHolder.dialogPlayView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The first click starts the recording at dialogPosition and keeps it in
                        // playingRecorder. The next click stops that same recorder, even if
                        // another row was opened in between.
                        if (playCount <= 0) {
                            playingRecorder = mRecorders.get(dialogPosition);
                            dialog.setmRecorder(playingRecorder);
                            playingRecorder.startPlayback();
                            viewHolder.dialogPlayView.setText("停止");
                            playCount++;
                        }
                        else {
                            playingRecorder.stopPlayback();
                            playCount = 0;
                            viewHolder.dialogPlayView.setText("播放");
                        }
                    }
                });

                viewHolder.dialogRestoreView.setText(recorder.getmRecordFile().getPath());
            }
            else {

                // No local file: a download starts for the attachment at the same index, with this
                // row's progress bar, and is registered so clear() can cancel it. The position
                // argument is passed along, but the task reads its attachFile field.
                LoadingRecorders loading = new LoadingRecorders(recorderPb);
                loading.attachFile = mAttachFiles.get(position);
                loading.execute(position);
                currentLoadingList.add(loading);
                viewHolder.dialogRestoreView.setText(R.string.recorder_store_path);
            }

            viewHolder.audioMoreBtn = (ImageButton) convertView.findViewById(R.id.audio_more_icon);
            viewHolder.audioMoreBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The more button and the info area both open the shared dialog for this row.
                    showDialog(position);
                }
            });
            viewHolder.llyout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(position);
                }
            });

            String fileName = recorder.getmRecordFile().getName();
            // The extension runs from the first dot to the end, so "a.b.mp3" gives ".b.mp3". The
            // row shows a fixed prefix plus that extension, and the dialog shows the full name.
            String extName = fileName.substring(fileName.indexOf("."), fileName.length());
            viewHolder.recorderNameView.setText("recoder" + extName);
            viewHolder.dialogNameView.setText(recorder.getmRecordFile().getName());
            // Sizes use integer division: 1500 bytes shows "1KB" and 3,000,000 bytes shows "2MB".
            len = recorder.getmRecordFile().length();

            if (len < 1024) {
                unit = len + "B";
            }
            else if (len < 1024 * 1024) {
                unit = len / 1024 + "KB";
            }
            else if (len < 1024 * 1024 * 1024) {
                unit = len / (1024 * 1024) + "MB";
            }

            viewHolder.recorderSizeView.setText(unit);

            return convertView;
        }

        /**
         * Records the position before showing the dialog so play and remove target this row, and
         * refreshes the name and path, which were last set by whichever row was drawn most
         * recently.
         */
        private void showDialog(int position) {
            dialogPosition = position;
            File file = mRecorders.get(position).getmRecordFile();
            ((TextView) dialogView.findViewById(R.id.recorder_name)).setText(file.getName());
            TextView pathView = (TextView) dialogView.findViewById(R.id.recorder_show_path);
            if (file.exists()) {
                pathView.setText(file.getPath());
            } else {
                pathView.setText(R.string.recorder_store_path);
            }
            dialog.show();
        }

        class ViewHolder {
            TextView recorderNameView;
            TextView recorderSizeView;
            TextView dialogPlayView;
            TextView dialogNameView;
            TextView dialogRemoveView;
            TextView dialogRestoreView;
            ImageButton audioMoreBtn;
            LinearLayout llyout;
        }
    }

    /**
     * Downloads one missing recording from its actual URL into the recording folder under the
     * attachment's file name. Its progress bar is shown before the run and hidden after.
     */
    private class LoadingRecorders extends AsyncTask<Integer, Integer, File> {

        ProgressBar progressBar;
        AttachFile attachFile;

        public LoadingRecorders(ProgressBar progressBar) {
            super();
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected File doInBackground(Integer... arg0) {
            File file = null;
            if (mAttachFiles != null) {
                String path = recorderPath + attachFile.getFileName();
                if (!isInsideRecorderPath(new File(path))) {
                    return null;
                }
                // If this returns null, the first read throws, the generic catch absorbs it, and
                // done stays false, so the empty file is deleted.
                InputStream input = FileDownload.getInputStreamFromUrl(attachFile
                        .getFileActualUrl(), null);
                FileOutputStream outStream = null;
                boolean done = false;
                File filePath = new File(recorderPath);
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                file = new File(path);
                try {
                    outStream = new FileOutputStream(file);
                    byte[] bytes = new byte[1024];
                    int len;
                    while ((len = input.read(bytes)) != -1) {
                        outStream.write(bytes, 0, len);
                    }
                    done = true;

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (outStream != null) {
                            outStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The path is set only when the copy finished; otherwise the partial file is
                // removed so the recording can be fetched again.
                if (done) {
                    // attachFile is the same object held in mAttachFiles, so the stored path
                    // becomes visible through that list.
                    attachFile.setFilePath(path);
                } else {
                    file.delete();
                    file = null;
                }
            }
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            if (result != null) {
                mHandler.post(refreshList);
            }
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Read by getView when it inflates a new row, to decide whether the shared remove option is
     * active.
     */
    private boolean isViewMode;

    /**
     * Makes the view read-only: text and recorder button are disabled, the shared remove option is
     * greyed and disabled, and rows are rebuilt.
     */
    public void disableRecordBtn() {
        this.mInputText.setEnabled(false);
        this.mRecorderIcon.setEnabled(false);
        isViewMode = true;
        // Set directly on the shared remove view because reused rows never read isViewMode again.
        TextView removeView = (TextView) mRecorderAdapter.dialogView.findViewById(R.id.recorder_remove);
        removeView.setEnabled(false);
        removeView.setTextColor(mContext.getResources().getColor(R.color.sgcp_gray));
        mRecorderAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the recorder button only. Its enabled state is unchanged.
     */
    public void setHideRecordBtn() {
        this.mRecorderIcon.setVisibility(View.GONE);
    }

    /**
     * Sets the rateMap label to GONE.
     */
    public void setVisibleRateMap() {
        this.rateMap.setVisibility(View.GONE);
    }

    /**
     * May be null, in which case remove deletes only local data and sends no server request.
     */
    private PostRecorderDeleteRequestListener postRecorderDeleteRequestListener;

    /**
     * Implementations are called on a background thread with the attachment's id, so they must not
     * touch views directly.
     */
    public interface PostRecorderDeleteRequestListener {
        void postDeleteRequest(String id);
    }

    public void setRecorderPostDeleteRequestListener(
            PostRecorderDeleteRequestListener postDeleteRequestListener) {
        this.postRecorderDeleteRequestListener = postDeleteRequestListener;
    }

}
