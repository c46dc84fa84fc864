/*
 * A fragment for creating or editing one memo: a title, a classification chosen from a popup list,
 * content text with inline images, and a list of audio recordings. When an id arrives in the
 * arguments, onCreate loads that memo from the database and its recordings, and onCreateView fills
 * the views from it. Images picked from the camera or the gallery come back through
 * onActivityResult and are written into the content as a tagged file path, shown as an ImageSpan.
 * The complete menu item builds a new Memo from the views and inserts or updates it. It then
 * broadcasts a refresh and pops the back stack. onDestroy writes the recording list back into a
 * still-loaded memo.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.ImageScanActivity;
import com.aldelin.sgcp.bean.Memo;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.database.MemoDbOperate;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.imagescan.NativeImageLoader;
import com.aldelin.sgcp.util.sound_recorder.Recorder;
import com.aldelin.sgcp.util.sound_recorder.SoundRecorderLauncher;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemoFragment extends Fragment {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a gallery
     * result from a camera result.
     */
    public static final int REQUEST_CODE_IMAGE_BROWSE = 1092;
    public static final int REQUEST_CODE_CAMERA = 819;
    private EditText mContentEdit;
    private ActionBarActivity mActionBarActivity;
    private View mContentView;
    private Memo mMemo;
    private EditText mTitleEdit;
    private TextView mClassText;
    /**
     * -1 means no stored memo. On save, both -1 and -2 insert a new row, and any other value
     * updates the row with that id.
     */
    private int id = -1;

    /**
     * File the camera writes into. It is kept in the saved instance state so the path survives if
     * the fragment is recreated while the camera activity is open.
     */
    private File mCameraStorage;
    /**
     * Recordings shared by the adapter, the save path and onDestroy. Their order is the order of
     * paths in the stored audio string.
     */
    private List<Recorder> mRecorders = new ArrayList<Recorder>();
    private SoundRecorderLauncher mSoundRecorderLauncher;
    private BaseAdapter mAdapter;

    /**
     * Click handler for the classification text. Each click builds a fresh popup listing the
     * classification choices next to that text.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        // Kept as a field so the nested item listener can dismiss the popup that was shown last.
        private PopupWindow pop;

        @Override
        public void onClick(View v) {

            View configView = LayoutInflater.from(mActionBarActivity).inflate(
                    R.layout.popupwindow_search_result_selector, (ViewGroup) mContentView, false);
            pop = new PopupWindow(mActionBarActivity);
            pop.setContentView(configView);
            Integer[] screens = Utils.getScreenInfo();
            int width = screens[0];
            // The popup is one third of the screen width, taking screens[0] as the width.
            pop.setWidth(width / 3);
            pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setFocusable(true);

            ListView listview = (ListView)configView.findViewById(R.id.search_popupwindow_list);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActionBarActivity,
                    R.layout.simple_textview_for_listview, mActionBarActivity.getResources()
                            .getStringArray(R.array.popupwindow_items));
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(onItemClick);
            // Measuring with 0, an unspecified MeasureSpec, gives the content its natural size, so
            // getMeasuredHeight is usable before the popup is shown.
            configView.measure(0, 0);
            // Shifts the popup right from the anchor's left edge. For example, with a width of
            // 1080 and a dimension of 48 px, xoff = 720 - 48 - 5 = 667.
            int xoff = (int)(width * 2 / 3 - getActivity().getResources().getDimension(R.dimen.widget_xlarge) - 5);
            // showAsDropDown places the popup below mClassText, so this negative offset lifts it
            // up by the measured content height times the item count, plus the anchor's height,
            // plus the dimension.
            int yoff = (int)(-(configView.getMeasuredHeight() * adapter.getCount()
                    + mClassText.getMeasuredHeight() + getActivity().getResources().getDimension(R.dimen.widget_xlarge)));
            pop.showAsDropDown(mClassText, xoff, yoff);
        }

        private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same string array the adapter was built from, so the
                // text set here matches the tapped row.
                mClassText.setText(getResources().getStringArray(R.array.popupwindow_items)[position]);
                pop.dismiss();
            }
        };

    };
    /**
     * Delimiter written on both sides of an image path in the content text. parseContent splits on
     * it, and the save path checks for it to set the image flag.
     */
    private String mImageTag = "#;##";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActionBarActivity. The adapter is created here so it exists before
        // onCreate calls parseAudio, which notifies it.
        mActionBarActivity = (ActionBarActivity)activity;
        mAdapter = new AudioAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mActionBarActivity.getSupportActionBar().setTitle(R.string.setting_common_memo);
        // Each finished recording is appended to mRecorders and the audio list is refreshed.
        mSoundRecorderLauncher = new SoundRecorderLauncher(mActionBarActivity) {

            @Override
            public void onRecordingComplete(Recorder recorder) {
                mRecorders.add(recorder);
                mAdapter.notifyDataSetChanged();
            }
        };
        if (savedInstanceState != null && savedInstanceState.getString("cameraStorage") != null) {
            mCameraStorage = new File(savedInstanceState.getString("cameraStorage"));
        }
        Bundle args = getArguments();
        if (args != null) {
            id = args.getInt("memoid", -1);
            boolean isFromImageBtn = args.getBoolean("isImageBtn");
            // The image selector and the record dialog open only on first creation, so a recreated
            // fragment does not open them again.
            if (isFromImageBtn && savedInstanceState == null) {
                showImageSelector();
            }
            boolean isFromAudioBtn = args.getBoolean("isAudioBtn");
            if (isFromAudioBtn && savedInstanceState == null) {
                mSoundRecorderLauncher.showRecordDialog();
            }
        }
        // Looks up the row by _id. If no row matches, mMemo stays null and the fields stay blank,
        // but a later save still updates with this id.
        if(id != -1){
            List<Memo> data = new MemoDbOperate(mActionBarActivity).query("_id", id+"");
            if(data.size() > 0){
                mMemo = data.get(0);
                if(mMemo.getHasAudio() == 1){
                    // Loads the stored recordings into mRecorders before the views exist, so the
                    // list shows them as soon as it is attached.
                    parseAudio(mMemo.getAudioPath());
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraStorage != null) {
            outState.putString("cameraStorage", mCameraStorage.getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_setting_memo, container, false);
        mContentEdit = (EditText)mContentView.findViewById(R.id.memo_content);
        mTitleEdit = (EditText)mContentView.findViewById(R.id.memo_title);
        mClassText = (TextView)mContentView.findViewById(R.id.memo_total);
        mClassText.setOnClickListener(onClick);
        ListView listview = (ListView)mContentView.findViewById(R.id.memo_listview);
        listview.setAdapter(mAdapter);
        // The views are filled from the memo only on a fresh creation; after recreation the views'
        // own saved state is left in place.
        if (savedInstanceState == null && id != -1 && mMemo != null) {
            mTitleEdit.setText(mMemo.getTitle());
            mClassText.setText(mMemo.getClassification());
            parseContent(mMemo.getContent());
        }
        return mContentView;
    }

    /**
     * Splits the stored string on ";". Java's split drops trailing empty strings, so "a;b;" yields
     * "a" and "b". Paths whose file no longer exists are skipped and are dropped from the next
     * saved audio string.
     */
    private void parseAudio(String audioPath) {
        String[] paths = audioPath.split(";");
        for(String path : paths){
            Recorder recorder = new Recorder();
            File file = new File(path);
            if(file.exists()){
                recorder.setSampleFile(file);
                mRecorders.add(recorder);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_setting_memo, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including ones that match no case.
        switch (item.getItemId()) {
            case android.R.id.home:
                mActionBarActivity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.memo_add_image:
                showImageSelector();
                break;
            case R.id.memo_add_voice:
                mSoundRecorderLauncher.showRecordDialog();
                break;
            // Saving only goes ahead when both the title and the content pass isProperMemo.
            // Otherwise the first failing field is marked and focused.
            case R.id.memo_complete:
                if(isProperMemo()){
                    Memo memo = new Memo();
                    memo.setTitle(mTitleEdit.getText().toString());
                    memo.setContent(mContentEdit.getText().toString());
                    // Only the day is stored, as year-month-day.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    memo.setDate(sdf.format(new Date(System.currentTimeMillis())));
                    memo.setClassification(mClassText.getText().toString());
                    // Each path is followed by ";", the same separator that parseAudio splits on.
                    if(mRecorders.size() > 0){
                        memo.setHasAudio(1);
                        StringBuilder sb = new StringBuilder();
                        for(Recorder recorder:mRecorders){
                            sb.append(recorder.sampleFile().getAbsolutePath());
                            sb.append(";");
                        }
                        memo.setAudioPath(sb.toString());
                    } else {
                        memo.setHasAudio(0);
                        memo.setAudioPath("");
                    }
                    // The image flag is set from the content text itself: any occurrence of the
                    // tag counts as holding an image.
                    if(mContentEdit.getText().toString().indexOf(mImageTag) != -1){
                        memo.setHasImage(1);
                    } else {
                        memo.setHasImage(0);
                    }
                    if (id == -1 || id == -2) {
                        new MemoDbOperate(mActionBarActivity).insert(memo);
                        Utils.showTip("新增备忘录成功",false);
                    } else {
                        memo.setId(id);
                        new MemoDbOperate(mActionBarActivity).update(memo);
                        // Clearing mMemo stops onDestroy from writing the old loaded memo over the
                        // row that was just updated.
                        mMemo = null;
                        Utils.showTip("修改备忘录成功",false);
                    }
                    //发广播通知memolist页面更新内容
                    Intent intent = new Intent("com.aldelin.sgcp.memolist.UPDATE_DATA");
                    mActionBarActivity.sendBroadcast(intent);
                    mActionBarActivity.getSupportFragmentManager().popBackStack();
                }
                break;
        }
        return true;
    }

    /**
     * Offers two choices: position 0 starts the camera and position 1 opens the gallery scanner.
     * Both results come back in onActivityResult.
     */
    private void showImageSelector() {
        final BaseDialog.Builder dialog = new BaseDialog.Builder(mActionBarActivity)
                .addCloseIcon().setTitle(R.string.operation)
                .setItems(mActionBarActivity.getResources()
                                .getStringArray(R.array.population_photo),
                        new BaseDialog.Builder.OnDialogItemClickListener() {

                            @Override
                            public boolean onDialogItemClick(AdapterView<?> adapterView, View view,
                                    int position, boolean isClearPosition) {
                                switch (position) {
                                    case 0:
                                        Intent cameraPort = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // A new random file is chosen for every capture. If
                                        // creating it fails, the failure is only printed and the
                                        // camera is still started with that path.
                                        mCameraStorage = new File(FileUtils.getRandomBitmapPath());
                                        try {
                                            if (!mCameraStorage.exists()) {
                                                FileUtils.creatNewFileInSdcard(mCameraStorage
                                                        .getAbsolutePath());
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // With EXTRA_OUTPUT the camera writes the image to this
                                        // file, so the result intent's data is not read;
                                        // onActivityResult uses mCameraStorage instead.
                                        cameraPort.putExtra(MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(mCameraStorage));
                                        startActivityForResult(cameraPort,
                                                REQUEST_CODE_CAMERA);
                                        break;
                                    case 1:
                                        Intent intent = new Intent(mActionBarActivity,
                                                ImageScanActivity.class);
                                        // Asks the scanner to allow picking only one image. The
                                        // result is still read as a list.
                                        intent.putExtra("singleChoice", true);
                                        startActivityForResult(intent,
                                                REQUEST_CODE_IMAGE_BROWSE);
                                        break;
                                    default:
                                        break;
                                }
                                return false;
                            }
                        });
        dialog.show();
    }

    /**
     * Checks the title before the content and reports only the first empty field.
     */
    private boolean isProperMemo() {
        if (!Utils.validateString(mTitleEdit.getText().toString())) {
            mTitleEdit.setError("标题不得为空");
            mTitleEdit.requestFocus();
            return false;
        } else if (!Utils.validateString(mContentEdit.getText().toString())) {
            mContentEdit.setError("内容不得为空");
            mContentEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 添加图片
     *
     * @param image 图片文件
     */
    private void addImage(File image) {
        // Null happens when no camera file was set. A missing file is ignored, so nothing is
        // inserted.
        if (image == null || !image.exists()) {
            return;
        }
        String path = image.getAbsolutePath();
        loadImage(path);
    }
    /**
     * Inserts the image at the place reserved by loadImage's mark, then removes the mark.
     */
    private void setImage(Bitmap bitmap,String path,Object mark){
        ImageSpan imageSpan = new ImageSpan(mActionBarActivity,bitmap);
        // The text keeps tag + path + tag, so getText().toString() saves the path and parseContent
        // can find it again.
        SpannableString spannableString = new SpannableString(mImageTag + path + mImageTag);
        // The span covers the whole tagged string so the bitmap replaces the visible path. For
        // example, "/x.jpg" has 6 characters, so the span runs from 0 to 6 + 4*2 = 14.
        spannableString.setSpan(imageSpan, 0, path.length() + (mImageTag.length()*2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Debug.Log(mContentEdit.getText().toString());
        // loadImage already put the newline that follows the image right after the mark.
        Editable text = mContentEdit.getText();
        // Puts a newline before the image at the mark. With the newline loadImage appended after
        // it, the image sits on its own line.
        text.insert(text.getSpanStart(mark), TextUtils.concat("\n", spannableString));
        text.removeSpan(mark);
    }

    /**
     * Rebuilds the editor content from stored text: plain segments are appended and segments that
     * are image paths are loaded as images, in their original order.
     */
    private void parseContent(String content){
        mContentEdit.setText("");
        if(content != null){
            // Each image gets a newline before and after it, so these newlines are removed
            // before splitting to keep them from piling up on every reload. E.g.
            // "hi\n#;##/x.jpg#;##\nbye" becomes "hi#;##/x.jpg#;##bye" and splits into "hi",
            // "/x.jpg", "bye".
            content = content.replace("\n" + mImageTag, mImageTag).replace(mImageTag +"\n", mImageTag);
            String[] txt = content.split(mImageTag);
            for(int i=0;i<txt.length;i++)
            {
                // Whether a segment is treated as a path or as text depends only on
                // FileUtils.isImage.
                if(FileUtils.isImage(txt[i])){
                    loadImage(txt[i]);
                } else {
                    mContentEdit.append(txt[i]);
                }
            }
        }
    }

    /**
     * Loads a bitmap sized to the editor width and inserts it at the current end of the content,
     * either at once or when the loader calls back.
     */
    private void loadImage(String path){
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            Point mPoint = new Point();
            Integer[] screens = Utils.getScreenInfo();
            float padding = getActivity().getResources().getDimension(R.dimen.widget_xlarge);
            // Target size is the screen width minus twice the dimension minus 5, with half that as
            // the height. For example, 1080 - 96 - 5 = 979 gives 979 × 489.
            mPoint.x = (int)(screens[0] - padding*2 - 5);
            mPoint.y = mPoint.x/2;
            // The loader may return a bitmap at once or deliver it later through the callback.
            // Both paths insert it with setImage at a zero-length mark left at the current end.
            // The mark stays before text appended there, and the newline after it keeps a
            // following image's mark apart, so an image that arrives late keeps its place.
            final Object mark = new Object();
            Editable text = mContentEdit.getText();
            text.setSpan(mark, text.length(), text.length(), Spannable.SPAN_MARK_MARK);
            // The newline is appended right away, so text or images added before the bitmap
            // arrives land after the reserved spot.
            mContentEdit.append("\n");
            Bitmap nativeBitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint, new NativeImageLoader.NativeImageCallBack() {

                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    // A null bitmap from the callback is skipped. The mark and the newline then
                    // stay without an image.
                    if(bitmap != null){
                        setImage(bitmap,path,mark);
                    }
                }
            });
            if(nativeBitmap != null){
                setImage(nativeBitmap,path,mark);
            }
        } catch (Exception e) {
            Debug.Log(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returned path that is an image and still exists is added in list order through
        // addImage.
        if (requestCode == REQUEST_CODE_IMAGE_BROWSE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> pathList = data.getStringArrayListExtra(
                    "return_image_path");
                for (String path : pathList) {
                    if(FileUtils.isImage(path)){
                        File file = new File(path);
                        if(file.exists()){
                            addImage(file);
                        }
                    }
                }
        }
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // 使用拍照前指定的输出文件
            addImage(mCameraStorage);
        }
    }

    /**
     * While a memo is still loaded, this writes the current recordings into it and updates its
     * row. Added or removed recordings therefore persist even without pressing complete. New memos
     * and memos already saved (mMemo null) are skipped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mMemo != null){
            if(mRecorders.size() > 0){
                mMemo.setHasAudio(1);
                StringBuilder sb = new StringBuilder();
                for(Recorder recorder:mRecorders){
                    sb.append(recorder.sampleFile().getAbsolutePath());
                    sb.append(";");
                }
                mMemo.setAudioPath(sb.toString());
            } else {
                mMemo.setHasAudio(0);
                mMemo.setAudioPath("");
            }
            new MemoDbOperate(mActionBarActivity).update(mMemo);
        }
    }

    /*--------------------------录音相关-----------------------------------*/
    class AudioAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mRecorders.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecorders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Recorder recorder = (Recorder)getItem(position);
            ViewHolder viewHolder;
            // A recycled row reuses its holder, including the dialog content view inflated with
            // it, so only the first use of a row view inflates layouts.
            if(convertView == null){
                convertView = LayoutInflater.from(mActionBarActivity).inflate(
                        R.layout.sound_recorder_list_item_layout, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.recorderNameView = (TextView)convertView
                        .findViewById(R.id.audio_name);
                viewHolder.recorderSizeView = (TextView)convertView
                        .findViewById(R.id.audio_size);
                viewHolder.dialogView = LayoutInflater.from(mActionBarActivity)
                        .inflate(R.layout.recorder_play_dialog_layout, parent, false);
                viewHolder.dialogNameView = (TextView)viewHolder.dialogView.findViewById(R.id.recorder_name);
                viewHolder.dialogRemoveView = (TextView)viewHolder.dialogView.findViewById(R.id.recorder_remove);
                viewHolder.audioMoreBtn = (ImageButton)convertView.findViewById(R.id.audio_more_icon);
                viewHolder.dialogPlayView = (TextView)viewHolder.dialogView.findViewById(R.id.recorder_play);
                viewHolder.dialogRestoreView = (TextView)viewHolder.dialogView.findViewById(R.id.recorder_show_path);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // A new dialog is built on each bind so it refers to this row's recorder. Playback
            // stops when the dialog's window focus changes or when it is dismissed.
            final BaseDialog.Builder dialog = new BaseDialog.Builder(mActionBarActivity){
                @Override
                public void onDialogWindowFocusChanged(boolean hasFocus) {
                    recorder.stopPlayback();
                }

                @Override
                public void dismissDialog() {
                    recorder.stopPlayback();
                }
            }.addCloseIcon().setTitle(R.string.operation).setDialogContentView(
                    viewHolder.dialogView);
            viewHolder.audioMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                    }
            });
            viewHolder.dialogRemoveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recorder.stopPlayback();
                    // The recording leaves the list only if its file is deleted. Otherwise a
                    // failure tip is shown. Either way the dialog closes and the list refreshes.
                    if (recorder.sampleFile().delete()) {
                        mRecorders.remove(recorder);
                    } else {
                        Utils.showTip("移除失败", false);
                    }
                    dialog.dismiss();
                    notifyDataSetChanged();
                }
            });
            viewHolder.dialogPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recorder.startPlayback();
                }
            });
            // Binds this recorder's file path, name and formatted size into the row and its dialog
            // on every call, so recycled views show the current item.
            viewHolder.dialogRestoreView.setText(recorder.sampleFile().getPath());
            viewHolder.recorderNameView.setText(recorder.sampleFile().getName());
            viewHolder.dialogNameView.setText(recorder.sampleFile().getName());
            viewHolder.recorderSizeView.setText(FileUtils.formatFileSize(recorder
                    .sampleFile().length()));
            return convertView;
        }

        /**
         * Caches the row's views and its dialog content view, stored as the row's tag.
         */
        class ViewHolder {
            TextView recorderSizeView;
            TextView recorderNameView;
            TextView dialogNameView;
            TextView dialogRestoreView;
            TextView dialogPlayView;
            TextView dialogRemoveView;
            View dialogView;
            ImageButton audioMoreBtn;
        }

    }
}
