/*
 * Builds a horizontal strip of attachments (images, other files and sound recordings) that the
 * user can add, open and delete. Entries come from a camera or image-browse dialog, from the
 * FileBrowseLauncher and DiscoverSoundRecorderLauncher callbacks, or from lists the caller passes
 * in. All of them land in mAttachmentsList, which AttachmentAdapter reads directly.
 * mNameListForCheck holds a key per entry (local path or server URL) so most add paths can skip
 * duplicates, and each add path enforces MAX_ATTACHMENT_COUNT. When a row's file is not on disk,
 * the adapter starts a DownloadingFiles task that saves it under the image cache directory and
 * rebinds the list once it finishes. Camera and image-browse actions only work after setFragment,
 * and a camera shot joins the list only when addCameraFileToAttachments is called after the
 * capture.
 */
package com.aldelin.sgcp.widget.attachments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.ImageScanActivity;
import com.aldelin.sgcp.android.activity.ViewImageActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.file_browse.FileBrowseLauncher;
import com.aldelin.sgcp.util.imagescan.NativeImageLoader;
import com.aldelin.sgcp.util.sound_recorder.DiscoverSoundRecorderLauncher;
import com.aldelin.sgcp.util.sound_recorder.Recorder;
import com.aldelin.sgcp.widget.HorizontalListView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * LinearLayout that inflates the attachment layout, hosts the list and buttons, and receives
 * callbacks from the list, the file browser and the MP3 recorder input view.
 */
@SuppressLint("NewApi")
public class DiscoverIssueAttachmentView extends LinearLayout
        implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
        FileBrowseLauncher.NotifyFileDeleted, InputViewWithMP3Recorder.PostRecorderDeleteRequestListener {

    /**
     * Told the server id of a remote entry deleted through its row's icon; may be null, in which
     * case no request is made.
     */
    private PostDeleteRequestListener postDeleteRequestListener;
    /**
     * Directory where downloads are written and where a row looks for a file when its entry has no
     * path.
     */
    private final String attachmentPath = CommonConstant.IMAGE_CACHE_PATH;
    /**
     * Prefix for recorders rebuilt in covertRecordLancherFile; it is joined to the file name with
     * no separator added.
     */
    private final String recorderPath = CommonConstant.RECORDING_CACHE_PATH;

    /**
     * Recorder list handed to the launcher; the record button replaces it with a fresh list, and
     * onRecordingComplete adds to it only when no recorder there has the same file name.
     */
    private List<Recorder> mRecorders = new ArrayList<Recorder>();
    /**
     * Every recorder completed through this view; a sound row opens the dialog on this list when
     * it is not empty.
     */
    private List<Recorder> mRecorders_temp = new ArrayList<Recorder>();
    /**
     * Sound attachments handed to the launcher; replaced on each record-button press and filled by
     * covertRecordLancherFile.
     */
    private List<AttachFile> mAttachSoundFiles = new ArrayList<AttachFile>();

    /**
     * Backing list of the adapter, so every change here must be followed by notifyDataSetChanged
     * to show.
     */
    private List<AttachFile> mAttachmentsList = new ArrayList<AttachFile>();
    /**
     * Keys of entries already added, used to skip duplicates; it is also passed to
     * ImageScanActivity as the current selection.
     */
    private List<String> mNameListForCheck = new ArrayList<String>();

    /**
     * Tasks started by getView, kept so clear() can cancel them and isDownloading can find a
     * running one.
     */
    private List<DownloadingFiles> currentDownloadList;

    private Context mContext;
    private Fragment mFragment;
    private HorizontalListView mAttachmentListView;
    private AttachmentAdapter mAttachmentAdapter;
    private LinearLayout attachment_buttonLayout;
    private LayoutInflater mInflater;
    /**
     * File the camera is told to write into; addCameraFileToAttachments reads it later.
     */
    private File mCameraStorage;
    /**
     * Bound to the thread that builds the view, so posted list changes run where the adapter reads
     * the lists.
     */
    private Handler mHandler = new Handler();

    //-------public widget-add------
    public View mLayout;
    public View mListLayout;
    public ImageButton mAttachmentShowBtn;
    public ImageButton mImageAddBtn;
    public ImageButton mFileAddBtn;
    public ImageButton mVideoAddBtn;
    public ImageButton mRecordBtn;
    public FileBrowseLauncher mFileBrowser;
    private DiscoverSoundRecorderLauncher mRecorderLauncher;
    public TextView mAttachmentNum;

    /**
     * Handles the image and record buttons; clicks on the file button also arrive here but reach
     * the default branch.
     */
    private OnClickListener onClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.attachment_icon_image:
                    // Delete icons are hidden before the dialog opens, so the list is back in
                    // normal mode.
                    if (isShowDeleteBtn) {
                        isShowDeleteBtn = false;
                        mAttachmentAdapter.notifyDataSetChanged();
                    }
                    new BaseDialog.Builder(mContext)
                            .addCloseIcon()
                            .setTitle(R.string.operation)
                            .setItems(mContext.getResources().getStringArray(R.array.population_photo),
                                    new BaseDialog.Builder.OnDialogItemClickListener() {
                                        @Override
                                        public boolean onDialogItemClick(AdapterView<?> parent, View view, int position, boolean isClearPosition) {
                                            switch (position) {
                                                // Camera capture: a file is prepared and the camera
                                                // app is asked to write the picture there.
                                                case 0:
                                                    if (mFragment != null) {
                                                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                        // The path is kept in mCameraStorage because the
                                                        // picture arrives later, after the activity result.
                                                        mCameraStorage = new File(FileUtils.getRandomBitmapPath());
                                                        try {
                                                            if (!mCameraStorage.exists()) {
                                                                FileUtils.creatNewFileInSdcard(FileUtils.getRandomBitmapPath());
                                                            }
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                        File f = new File(mCameraStorage.getAbsolutePath());
                                                        if (mContext.getApplicationInfo().targetSdkVersion > 23) {
                                                            Uri u = FileProvider.getUriForFile(mContext, "com.aldelin.sgcp.fileProvider", f);
                                                            i.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        } else {
                                                            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

                                                        }
                                                        // The result returns to the fragment's
                                                        // onActivityResult under REQUEST_CODE_CAMERA.
                                                        mFragment.startActivityForResult(i,
                                                                REQUEST_CODE_CAMERA);
                                                    }
                                                    break;
                                                case 1:
                                                    if (mFragment != null) {
                                                        Intent intent = new Intent(mContext,
                                                                ImageScanActivity.class);
                                                        // The cast holds because mNameListForCheck is
                                                        // created as an ArrayList and never reassigned.
                                                        intent.putStringArrayListExtra("SelectedFile",
                                                                (ArrayList<String>) mNameListForCheck);
                                                        mFragment.startActivityForResult(intent, REQUEST_CODE_IMAGE_BROWSE);

                                                    }
                                                    break;
                                            }
                                            return false;
                                        }
                                    }).show();
                    break;
                case R.id.attachment_icon_record:
                    // Fresh lists mean the dialog opened from this button starts with no
                    // recordings listed.
                    mRecorders = new ArrayList<Recorder>();
                    mAttachSoundFiles = new ArrayList<AttachFile>();
                    mRecorderLauncher.setmRecorders(mRecorders);
                    mRecorderLauncher.setmAttachSoundFiles(mAttachSoundFiles);
                    // false here, while a sound row in onItemClick opens the same dialog with
                    // true.
                    mRecorderLauncher.setView(false);
                    mRecorderLauncher.showRecordDialog();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Request codes the fragment compares in onActivityResult to route camera and image-browse
     * results.
     */
    public static final int REQUEST_CODE_CAMERA = 0x333;
    public static final int REQUEST_CODE_IMAGE_BROWSE = 0x444;

    /**
     * Each constructor delegates to init, which builds the whole view.
     */
    public DiscoverIssueAttachmentView(Context context) {
        super(context);
        init(context, null);
    }

    public DiscoverIssueAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public DiscoverIssueAttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Inflates the layout, finds the buttons, creates both launchers and the adapter, and wires
     * the listeners.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.discoverissue_attachment_scrollview_layout, null);
        addView(view);
        attachment_buttonLayout = (LinearLayout) view.findViewById(R.id.attachment_buttonId);
        mAttachmentListView = (HorizontalListView) view.findViewById(R.id.attachment_list);
        mListLayout = view.findViewById(R.id.attachment_list_layout);
        mLayout = view.findViewById(R.id.attachment_layout);

        mAttachmentShowBtn = (ImageButton) view.findViewById(R.id.attachment_icon_show);
        mImageAddBtn = (ImageButton) view.findViewById(R.id.attachment_icon_image);
        mFileAddBtn = (ImageButton) view.findViewById(R.id.attachment_icon_file);
        mRecordBtn = (ImageButton) view.findViewById(R.id.attachment_icon_record);

        mAttachmentNum = (TextView) view.findViewById(R.id.attachment_num_text);

        // Launcher whose callbacks keep mAttachmentsList, mNameListForCheck and both recorder
        // lists in step with the recording dialog.
        mRecorderLauncher = new DiscoverSoundRecorderLauncher(context) {
            @Override
            public void onRecordingComplete(Recorder recorder) {
                // A recording with no sample file is ignored.
                if (recorder.sampleFile() != null) {
                    AttachFile attachFile = new AttachFile();
                    attachFile.setAttachFileByFile(recorder.sampleFile());
                    // Over the limit, a toast is shown and the entry is dropped, yet its path
                    // still goes into mNameListForCheck below.
                    if (mAttachmentsList.size() < CommonConstant.MAX_ATTACHMENT_COUNT) {
                        mAttachmentsList.add(attachFile);
                        mRecorders_temp.add(recorder);
                        boolean isCopy = false;
                        // Dedupe by file name: if mRecorders already holds a recorder for a.3gpp,
                        // a second a.3gpp recorder is not added there, though mRecorders_temp
                        // receives it either way.
                        for (int i = 0; i < DiscoverIssueAttachmentView.this.mRecorders.size(); i++) {
                            if (recorder.sampleFile().getName().equals(DiscoverIssueAttachmentView.this.mRecorders.get(i).sampleFile().getName())) {
                                isCopy = true;
                            }
                        }
                        if (!isCopy) {
                            DiscoverIssueAttachmentView.this.mRecorders.add(recorder);
                        }

                    } else {
                        Toast.makeText(DiscoverIssueAttachmentView.this.mContext, "附件不能超过10个", Toast.LENGTH_SHORT).show();
                    }
                    mNameListForCheck.add(attachFile.getFilePath());
                    refreshListLayout();

                    mAttachmentAdapter.notifyDataSetChanged();
                    // Posted so the dialog's own list refreshes after this callback has returned.
                    mHandler.post(mRecorderLauncher.refreshList);
                }
            }

            @Override
            public void onRecordingRemove(int position) {

                // position indexes the list the dialog shows, mRecorders or mRecorders_temp, and
                // the launcher removes the entry from that list itself. Every attachment whose path
                // equals that recorder's file is dropped, and the recorder leaves the other list.
                if (getmRecorders() != null
                        && (getmRecorders().size() > 0 & getmRecorders().get(position) != null)) {
                    // An AttachFile is built from the recorder's file so its path has the same
                    // form as the stored entries it is compared with.
                    if (getmRecorders().get(position).sampleFile() != null) {
                        AttachFile attachFile = new AttachFile();
                        attachFile.setAttachFileByFile(getmRecorders().get(position).sampleFile());
                        for (int i = 0; i < mAttachmentsList.size(); i++) {
                            if (mAttachmentsList.get(i).getFilePath().equals(attachFile.getFilePath())) {
                                mAttachmentsList.remove(i);
                            }
                        }
                    }
                    (getmRecorders() == mRecorders ? mRecorders_temp : mRecorders).remove(getmRecorders().get(position));
                }
                // The layout and both lists are refreshed even when nothing was removed.
                refreshListLayout();
                mAttachmentAdapter.notifyDataSetChanged();
                mHandler.post(mRecorderLauncher.refreshList);
            }
        };

        // File browser whose dismiss callback adds the files the user picked.
        mFileBrowser = new FileBrowseLauncher(context) {

            @Override
            public void onDismiss(ArrayList<File> mSelectedFiles) {
                for (File file : mSelectedFiles) {
                    // Keyed by path; the key is recorded before the limit check, so a file dropped
                    // for being over the limit still counts as added.
                    if (!mNameListForCheck.contains(file.getPath())) {
                        AttachFile attachFile = new AttachFile();
                        attachFile.setAttachFileByFile(file);

                        mNameListForCheck.add(file.getPath());
                        if (mAttachmentsList.size() < CommonConstant.MAX_ATTACHMENT_COUNT) {
                            mAttachmentsList.add(attachFile);
                        } else {
                            Toast.makeText(DiscoverIssueAttachmentView.this.mContext, "附件不能超过10个", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                refreshListLayout();
                mAttachmentAdapter.notifyDataSetChanged();
            }

        };

        // Lets the browser report deleted files through deleted(File).
        mFileBrowser.setNotifyFileDeleted(this);

        // Long press shows the delete icons; a click either hides them or opens the entry.
        mAttachmentAdapter = new AttachmentAdapter();
        mAttachmentListView.setAdapter(mAttachmentAdapter);
        mAttachmentListView.setOnItemLongClickListener(this);
        mAttachmentListView.setOnItemClickListener(this);
        mImageAddBtn.setOnClickListener(onClick);
        mFileAddBtn.setOnClickListener(onClick);
        mRecordBtn.setOnClickListener(onClick);
        currentDownloadList = new ArrayList<DownloadingFiles>();
    }

    /**
     * Required for the camera and image-browse dialog items; while it is null those items do
     * nothing.
     */
    public void setFragment(Fragment fra) {
        mFragment = fra;
    }

    /**
     * With entries, the list area is shown and the label carries the count, e.g. three entries
     * give the label with (3); with none, the list area turns INVISIBLE, keeping its space, and
     * mLayout is left as it is.
     */
    private void refreshListLayout() {
        if (mAttachmentsList.size() > 0) {
            mLayout.setVisibility(VISIBLE);
            mListLayout.setVisibility(VISIBLE);
            mAttachmentNum.setText("附件(" + mAttachmentsList.size() + ")");
        } else {
            mListLayout.setVisibility(INVISIBLE);
            mAttachmentNum.setText("附件");
        }
    }

    /**
     * Null input is ignored. Entries with a server URL are recorded and checked under that URL,
     * others under their path.
     */
    public void convertFileToAttachments(List<AttachFile> files) {
        if (files != null) {
            for (AttachFile file : files) {
                // The key is checked and recorded in the same pass, so a second copy of an entry
                // within the same input list is skipped.
                if (!mNameListForCheck.contains(file.getFileActualUrl() == null ? file.getFilePath() : file.getFileActualUrl())) {

                    if (file.getFileActualUrl() == null) {
                        mNameListForCheck.add(file.getFilePath());
                    } else {
                        mNameListForCheck.add(file.getFileActualUrl());
                    }
                    // Over the limit the key stays recorded but the entry is dropped, with one
                    // toast per extra entry.
                    if (mAttachmentsList.size() < CommonConstant.MAX_ATTACHMENT_COUNT) {
                        mAttachmentsList.add(file);
                    } else {
                        Toast.makeText(mContext, "附件不能超过10个", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            refreshListLayout();
            mAttachmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds recorders for sound entries named with .3gpp, so the recording dialog can list
     * them; attachFiles must not be null. Entries are checked by file name, not path, and
     * mAttachmentsList is not touched.
     */
    public void covertRecordLancherFile(List<AttachFile> attachFiles) {
        for (AttachFile file : attachFiles) {
            if (file.getFileName().endsWith(".3gpp")) {
                if (!mNameListForCheck.contains(file.getFileName())) {
                    Recorder recorder = new Recorder();
                    recorder.setSampleFile(new File(recorderPath + file.getFileName()));
                    mRecorders.add(recorder);
                    mAttachSoundFiles.add(file);
                }
            }
        }
    }

    /**
     * Cancels running downloads and empties the lists; mRecorders_temp and mAttachSoundFiles keep
     * their contents.
     */
    public void clear() {
        for (DownloadingFiles download : currentDownloadList) {
            if (!download.isCancelled()) {
                // cancel(true) also interrupts the worker thread; tasks already cancelled are
                // skipped.
                download.cancel(true);
            }
        }
        currentDownloadList.clear();
        mNameListForCheck.clear();
        mRecorders.clear();
        mAttachmentsList.clear();
        mAttachmentAdapter.notifyDataSetChanged();
    }

    /**
     * The path is checked against mNameListForCheck but not recorded there; an entry with a null
     * path is never treated as a duplicate.
     */
    public void addSingleFileToAttachments(AttachFile attachFiles) {
        if (attachFiles.getFilePath() != null) {
            if (mNameListForCheck.contains(attachFiles.getFilePath())) {
                return;
            }
        }

        if (mAttachmentsList.size() < CommonConstant.MAX_ATTACHMENT_COUNT) {
            mAttachmentsList.add(attachFiles);
        } else {
            Toast.makeText(mContext, "附件不能超过10个", Toast.LENGTH_SHORT).show();
        }
        refreshListLayout();
        mAttachmentAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the picture from the last camera request; it must follow a camera capture, since
     * mCameraStorage is only set there. No duplicate check is made and no key is recorded.
     */
    public void addCameraFileToAttachments() {
        AttachFile file = new AttachFile();
        file.setAttachFileByFile(mCameraStorage);


        if (mAttachmentsList.size() < CommonConstant.MAX_ATTACHMENT_COUNT) {
            mAttachmentsList.add(file);
        } else {
            Toast.makeText(mContext, "附件不能超过10个", Toast.LENGTH_SHORT).show();
        }
        refreshListLayout();
        mAttachmentAdapter.notifyDataSetChanged();

    }

    /**
     * Returns local files for all entries that have a path; a remote entry gets its path once its
     * row is bound or its download starts.
     */
    public List<File> getAttachmentsList() {
        List<File> list = new ArrayList<File>();
        for (AttachFile attachFile : mAttachmentsList) {
            File file;
            if (attachFile.getFilePath() != null) {
                file = new File(attachFile.getFilePath());
                list.add(file);
            }

        }
        return list;

    }

    /**
     * Returns only entries without a server URL, i.e. those added locally, which carry a path.
     */
    public List<File> getAttachmentsListForUpdate() {
        List<File> list = new ArrayList<File>();
        for (AttachFile attachFile : mAttachmentsList) {
            File file;
            if (attachFile.getFileActualUrl() == null) {
                file = new File(attachFile.getFilePath());
                list.add(file);
            }

        }
        return list;

    }

    /**
     * Read by getView for every row, so toggling it and notifying the adapter shows or hides all
     * delete icons at once.
     */
    private boolean isShowDeleteBtn = false;

    /**
     * A long press on any row puts the whole list into delete mode.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        isShowDeleteBtn = true;
        mAttachmentAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * The first click after a long press only leaves delete mode; later clicks open the entry.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isShowDeleteBtn) {
            isShowDeleteBtn = false;
            mAttachmentAdapter.notifyDataSetChanged();
        } else {
            String path = mAttachmentsList.get(position).getFilePath();
            if (FileUtils.isImage(path)) {

                // A path with the (slImg) marker opens ViewImageActivity with that cached path,
                // the server URL and the unmarked path under attachmentPath, and the entry is
                // reset to that unmarked path.
                if (path.contains("(slImg)")) {
                    Intent i = new Intent(mContext, ViewImageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.putExtra("cachePath", path);
                    i.putExtra("view_image_url", mAttachmentsList.get(position).getFileActualUrl());
                    i.putExtra("view_image_data",
                            attachmentPath + mAttachmentsList.get(position).getFileName());
                    mAttachmentsList.get(position).setFilePath(
                            attachmentPath + mAttachmentsList.get(position).getFileName());
                    mContext.startActivity(i);
                } else {
                    // Other images open through Utils.viewImage.
                    Utils.viewImage(path, mContext);
                }
            } else if (FileUtils.isRadio(path)) {
                // Recordings made here take priority; otherwise the dialog shows mRecorders, which
                // covertRecordLancherFile fills.
                if (mRecorders_temp.size() > 0) {
                    mRecorderLauncher.setmRecorders(mRecorders_temp);
                } else {
                    mRecorderLauncher.setmRecorders(mRecorders);
                }
                mRecorderLauncher.setmAttachSoundFiles(mAttachSoundFiles);
                mRecorderLauncher.setView(true);
                mRecorderLauncher.showRecordDialog();
            }
        }
    }

    /**
     * Read-only mode: add buttons are disabled, and removing the long-click listener means delete
     * icons can no longer appear.
     */
    public void disableAttachmentBtns() {

        mAttachmentShowBtn.setEnabled(false);
        mImageAddBtn.setEnabled(false);
        mFileAddBtn.setEnabled(false);
        mAttachmentListView.setOnItemLongClickListener(null);
        mRecorderLauncher.setViewMode(true);
        mRecordBtn.setEnabled(false);
    }

    /**
     * Adapter over mAttachmentsList that binds thumbnails or file icons, delete icons and
     * downloads for each row.
     */
    private class AttachmentAdapter extends BaseAdapter {

        /**
         * Overwritten on each getView call, so they refer only to the row being bound.
         */
        TextView attachmentName;
        ImageView deleteIconImage;
        /**
         * Thumbnail size for the image loader; it starts at 240 by 240 and takes the first
         * measured size of an image view while either coordinate is still 240.
         */
        Point mPoint = new Point(240, 240);
        /**
         * Posted after changes so the label and all rows update together.
         */
        private Runnable refreshList = new Runnable() {

            @Override
            public void run() {
                refreshListLayout();
                notifyDataSetChanged();
            }
        };

        @Override
        public int getCount() {
            return mAttachmentsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAttachmentsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids change whenever an earlier entry is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AttachFile attachFile = (AttachFile) getItem(position);
            // A new row is inflated on every call and convertView is not reused, so each bind
            // builds fresh views and listeners.
            View view = mInflater.inflate(R.layout.attachment_item_layout, null);
            attachmentName = (TextView) view.findViewById(R.id.attachment_item_name);
            MyImageView backImageView = (MyImageView) view.findViewById(R.id.attachment_item);
            deleteIconImage = (ImageView) view.findViewById(R.id.attachment_item_delete);
            deleteIconImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal runs on the main thread, where the adapter reads the lists, and
                    // posts refreshList after it. Server-side entries also notify
                    // postDeleteRequestListener with their id, from a new thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Remote entries are keyed by URL and local ones by path, the same
                            // keys convertFileToAttachments records.
                            if (mAttachmentsList.get(position).getFileActualUrl() != null) {
                                if (postDeleteRequestListener != null) {
                                    final String fileId = mAttachmentsList.get(position).getId();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            postDeleteRequestListener.postDeleteRequest(fileId);
                                        }
                                    }).start();
                                }
                                mNameListForCheck.remove(mAttachmentsList.get(position)
                                        .getFileActualUrl());
                            } else {
                                mNameListForCheck.remove(mAttachmentsList.get(position).getFilePath());
                                // The file also leaves the browser's selection, so the browser no
                                // longer counts it as picked.
                                mFileBrowser.mSelectedFiles.remove(mAttachmentsList.get(position)
                                        .convertToFile());
                            }
                            // Recorders whose file name matches the entry are dropped from
                            // mRecorders_temp.
                            for (int i = 0; i < mRecorders_temp.size(); i++) {
                                if (mAttachmentsList.get(position).getFileName()
                                        .equals(mRecorders_temp.get(i).sampleFile().getName())) {
                                    mRecorders_temp.remove(i);
                                }
                            }
                            mAttachmentsList.remove(position);
                            mHandler.post(refreshList);
                        }
                    });
                }
            });
            // The first measured size replaces the 240 default, so later thumbnails load at the
            // row's real size.
            backImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    if (mPoint.x == 240

                            || mPoint.y == 240) {
                        mPoint.set(width, height);
                    }

                }
            });

            ProgressBar progressBar = (ProgressBar) view
                    .findViewById(R.id.attachment_progressBar);

            // Each row follows the shared delete-mode flag, with an animation when shown.
            if (isShowDeleteBtn) {
                deleteIconImage.setVisibility(View.VISIBLE);
                Utils.addAnimation(deleteIconImage);
            } else {
                deleteIconImage.setVisibility(View.INVISIBLE);
            }

            // The path is the entry's own, or attachmentPath plus the file name; for images the
            // marked copy is tried first, e.g. dir/a.jpg becomes dir/a.jpg(slImg).jpg, and the
            // original path is used when that copy is missing.
            File file = null;
            String path = attachFile.getFilePath();
            String fileName = null;
            if (path == null) {
                path = attachmentPath + attachFile.getFileName();
            }
            file = new File(path);
            fileName = attachFile.getFileName();
            String oldPath = path;//沒有壓縮過的圖片或者json的路徑
            if (FileUtils.isImage(fileName)) {
                path = path + "(slImg)" + path.substring(path.lastIndexOf("."));
                file = new File(path);
                if (file.exists()) {
                    fileName = file.getName();
                } else {
                    path = oldPath;
                    file = new File(path);
                }
            }
            // The tag lets the loader callback find this row with findViewWithTag; a row rebound
            // to another path no longer matches and is left alone.
            backImageView.setTag(path);

            if (file != null) {
                if (file.exists()) {
                    if (FileUtils.isImage(fileName)) {
                        // A bitmap returned at once is used here; one delivered later through the
                        // callback is set on whichever view still carries the path as its tag.
                        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint
                                , new NativeImageLoader.NativeImageCallBack() {

                                    @Override
                                    public void onImageLoader(Bitmap bitmap, String path) {
                                        ImageView mImageView = (ImageView) mAttachmentListView
                                                .findViewWithTag(path);
                                        if (bitmap != null && mImageView != null) {
                                            mImageView.setImageBitmap(bitmap);
                                        }
                                    }
                                });

                        if (bitmap != null) {
                            backImageView.setImageBitmap(bitmap);
                        } else {
                            backImageView.setImageResource(R.drawable.image_scan_null);
                        }

                        // Storing the resolved path lets getAttachmentsList and later binds find
                        // the file.
                        if (attachFile.getFilePath() == null) {
                            attachFile.setFilePath(path);
                        }
                        attachmentName.setText("");
                    } else {
                        backImageView
                                .setImageResource(R.drawable.attachment_file_def_image);
                        attachmentName.setText(fileName);
                        if (attachFile.getFilePath() == null) {
                            attachFile.setFilePath(path);
                        }
                    }

                } else {
                    // No local copy exists, so a download starts for this position unless one for
                    // this entry is still running. All tasks are tracked for clear().
                    if (FileUtils.isImage(fileName)) {
                        backImageView.setImageResource(R.drawable.image_scan_null);
                        if (!isDownloading(attachFile)) {
                            // The task captures this entry at construction, so isDownloading can
                            // match it when the row is bound again.
                            DownloadingFiles downloading = new DownloadingFiles(progressBar, position);
                            downloading.execute(position);
                            currentDownloadList.add(downloading);
                        }

                    } else {
                        backImageView.setImageResource(R.drawable.file_scan_null);
                        attachmentName.setText(fileName);
                        if (!isDownloading(attachFile)) {
                            DownloadingFiles downloading = new DownloadingFiles(progressBar, position);
                            downloading.execute(position);
                            currentDownloadList.add(downloading);
                        }
                    }

                }
            }
            return view;
        }
    }

    /**
     * Set by the owner to receive server ids of remote entries the user deletes.
     */
    public void setPostDeleteRequestListener(PostDeleteRequestListener postDeleteRequestListener) {
        this.postDeleteRequestListener = postDeleteRequestListener;
    }

    /**
     * Whether a task for this entry is still pending or running.
     */
    private boolean isDownloading(AttachFile attachFile) {
        for (DownloadingFiles download : currentDownloadList) {
            // Matching is by identity, so a different AttachFile object with equal fields does not
            // count.
            if (download.attachFile == attachFile && !download.isCancelled()
                    && download.getStatus() != AsyncTask.Status.FINISHED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the server id of a deleted remote attachment; it is called on a new background
     * thread.
     */
    public interface PostDeleteRequestListener {
        void postDeleteRequest(String fileId);
    }

    /**
     * Returns the live backing list, not a copy, so changes to it show in the adapter.
     */
    public List<AttachFile> getAttachFiles() {
        return this.mAttachmentsList;
    }

    /**
     * Removes the first entry whose path equals the deleted file, with its key; the list and label
     * are not refreshed here.
     */
    @Override
    public void deleted(File file) {
        for (int i = 0; i < mAttachmentsList.size(); i++) {
            if (file.getPath().equals(mAttachmentsList.get(i).getFilePath())) {
                mAttachmentsList.remove(i);
                mNameListForCheck.remove(file.getPath());
                break;
            }
        }

    }

    /**
     * Drops every entry whose id equals the given id; each entry checked must have a non-null id,
     * since equals is called on it.
     */
    @Override
    public void postDeleteRequest(String deleteRecordFileId) {
        Log.d("test", "postDeleteRecorderRequest");
        Log.d("test", "deleteRecordFilePosition:" + deleteRecordFileId);
        Log.d("test", "deleteRecordFileId:" + deleteRecordFileId);
        for (int i = 0; i < mAttachmentsList.size(); i++) {
            if (mAttachmentsList.get(i).getId().equals(deleteRecordFileId)) {
                Log.d("test", "deleteRecordFileName:" + mAttachmentsList.get(i).getFileName());
                mAttachmentsList.remove(i);
            }
        }
        refreshListLayout();
        mAttachmentAdapter.notifyDataSetChanged();
        mHandler.post(mRecorderLauncher.refreshList);
    }

    /**
     * Downloads one entry, given by position in params[0], into attachmentPath and returns the
     * saved file or null on any failure.
     */
    private class DownloadingFiles extends AsyncTask<Integer, Integer, File> {
        ProgressBar progressBar;
        /**
         * A double, so count divided by len is a fraction rather than integer division that would
         * stay 0 until the end.
         */
        double len;
        int position;
        AttachFile attachFile;

        public DownloadingFiles(ProgressBar progressBar, int position) {
            this.progressBar = progressBar;
            this.position = position;
            // The entry object is captured at construction so isDownloading can recognise it
            // later.
            this.attachFile = mAttachmentsList.get(position);
        }

        @Override
        protected void onPreExecute() {


            // The progress bar is shown only for non-image URLs; images show a placeholder
            // instead.
            if (!FileUtils.isImage(mAttachmentsList.get(position).getFileActualUrl())) {
                progressBar.setVisibility(VISIBLE);

            }
        }

        @Override
        protected File doInBackground(Integer... params) {

            // The URL is read on the background thread from the current list at that position.
            String url = mAttachmentsList.get(params[0]).getFileActualUrl();
            if (!FileUtils.isExternalStorageMounted()) {
                // Without external storage nothing can be saved, so the task ends with null.
                Utils.showTip(R.string.sdcard_unmounted, false);
                return null;
            }

            InputStream inputStream;

            // Image URLs are fetched with the (slImg) argument, others with an empty one.
            if (url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".jpeg")) {
                inputStream = FileDownload.getInputStreamFromUrl(url, "(slImg)");
            } else {
                inputStream = FileDownload.getInputStreamFromUrl(url, "");
            }
            if (inputStream == null) {
                Utils.showTip("文件下载失败", false);
                return null;
            }
            File file = null;
            // The cache directory is created on first use.
            File filePath = new File(attachmentPath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            String filePathTemp = attachmentPath + mAttachmentsList.get(params[0]).getFileName();

            if (FileUtils.isImage(filePathTemp)) {
                // Images get the marker and the URL's extension, e.g. a.jpg from a URL ending .jpg
                // is saved as a.jpg(slImg).jpg, the name getView tries first.
                filePathTemp = filePathTemp + "(slImg)" + url.substring(url.lastIndexOf("."));
            }
            file = new File(filePathTemp);
            // A file name that resolves outside the cache directory, for example one containing
            // "../", stops the download and closes the stream.
            if (!isInsideAttachmentPath(file)) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Utils.showTip("文件下载失败", false);
                return null;
            }
            // The entry points at the target file before any bytes are written.
            mAttachmentsList.get(params[0]).setFilePath(filePathTemp);
            FileOutputStream outStream = null;
            byte[] buffer = new byte[1024];
            int hasRead;
            int count = 0;
            boolean failed = false;

            try {
                // len is the content length in bytes, and count adds the bytes of each read, so
                // progress is count / len * 100. For example, 256 KiB read of 512 KiB gives 50.
                len = FileDownload.getContentLength();
                if (!file.exists()) {
                    file.createNewFile();
                }
                outStream = new FileOutputStream(file);
                // Each chunk is written and its running total published; read returns -1 at the
                // end of the stream.
                while ((hasRead = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, hasRead);
                    count += hasRead;
                    publishProgress(count);
                }
                outStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                failed = true;
            } catch (IOException e) {
                e.printStackTrace();
                // A failed read counts as a failed download; a later bind of the row starts a
                // new task.
                failed = true;
            } finally {
                try {
                    // Both streams are closed whether or not the copy succeeded.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A partial file is removed, so the row does not show it as downloaded.
            if (failed) {
                file.delete();
                return null;
            }
            return file;
        }

        /**
         * Canonical paths resolve ".." and links; the trailing separator keeps a sibling such as
         * /x/cache2/a from matching base /x/cache.
         */
        private boolean isInsideAttachmentPath(File file) {
            try {
                String base = new File(attachmentPath).getCanonicalPath();
                String target = file.getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return target.startsWith(prefix);
            } catch (IOException e) {
                // A path that cannot be resolved is treated as outside the directory.
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread; the int cast truncates, so 49.9 percent shows as 49.
            progressBar.setProgress((int) ((values[0] / len) * 100));
        }

        @Override
        protected void onPostExecute(File result) {
            // Rebinding lets getView find the file on disk and show it. After a failed download
            // the row is left as it is: rebinding would start the download again at once.
            progressBar.setVisibility(INVISIBLE);
            if (result != null) {
                mAttachmentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the same visibility on the button row and the show button.
     */
    public void setButtonLayoutVisible(int visibility) {
        attachment_buttonLayout.setVisibility(visibility);
        mAttachmentShowBtn.setVisibility(visibility);
    }
}
