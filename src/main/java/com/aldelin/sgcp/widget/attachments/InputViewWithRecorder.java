/*
 * A compound form widget: a titled text field with an optional required marker, plus a list of
 * voice recordings the user can record, play, download and remove. Recordings enter from the
 * record dialog (onRecordingComplete) or from existing attachments (convertFileToRecorder), and
 * both paths append to mRecorders and mAttachFiles together, so one adapter position selects a
 * matching recorder and attachment. mNameListForCheck holds the names taken from existing
 * attachments, and getRecordersForUpdate leaves those out. UI updates go through refreshList
 * posted on mHandler, and download tasks are kept in currentLoadingList so clear() can cancel
 * them.
 */
package com.aldelin.sgcp.widget.attachments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Handler;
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
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.sound_recorder.Recorder;
import com.aldelin.sgcp.util.sound_recorder.SoundRecorderLauncher;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 带录音添加功能的控件
 * 
 */
@SuppressLint("NewApi")
public class InputViewWithRecorder extends LinearLayout {
	private Context mContext;
	private EditText mInputText;
	private TextView mInputTitle;
	private TextView mRecorderNum;
	private ImageButton mRecorderIcon;
	private ListViewInScrollView mRecordedList;

	private RecorderAdapter mRecorderAdapter;
	private String mTitle;
	private String mHint;
	private boolean mRequire;
	private int mMaxLen;
	/**
	 * Kept index-aligned with mAttachFiles: every add, remove and clear in this class touches both
	 * lists at the same position.
	 */
	private List<Recorder> mRecorders = new ArrayList<Recorder>();
	private List<AttachFile> mAttachFiles = new ArrayList<AttachFile>();
	// 用于检查是否录音文件已存在
	private List<String> mNameListForCheck = new ArrayList<String>();
	/**
	 * Download tasks started from list rows. init replaces this list with a fresh one when
	 * attributes are given, and clear() cancels and empties it.
	 */
	private List<LoadingRecorders> currentLoadingList = new ArrayList<LoadingRecorders>();
	/**
	 * Used only to read the android:hint attribute as a resource id.
	 */
	private final String nameSpace = "http://schemas.android.com/apk/res/android";
	private final String recorderPath = CommonConstant.RECORDING_CACHE_PATH;
	private LayoutInflater mInflater;
	/**
	 * Default that init replaces with the requiredicon_height dimension in pixels.
	 */
	private int mRequiredIconHeight = 45;
    private PostRecorderDeleteRequestListener postRecorderDeleteRequestListener;
	private SoundRecorderLauncher mLauncher;
	private Handler mHandler = new Handler();
	/**
	 * Refreshes the count badge and the list together. Callers post it to mHandler rather than run
	 * it, because recorder callbacks and download tasks may finish off the UI thread.
	 */
	private Runnable refreshList = new Runnable() {
        @Override
        public void run() {
            setRecorderNums(mRecorders.size());
            mRecorderAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Opens the record dialog; a finished recording comes back through onRecordingComplete in
     * init.
     */
    private OnClickListener onClick = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            mLauncher.showRecordDialog();           
        }
    };
    /**
     * Set by disableRecordBtn and read by getView to turn off the remove action in each row's
     * dialog.
     */
    private boolean isViewMode = false;
	public InputViewWithRecorder(Context context) {
		super(context);
		// In the layout editor init is skipped, so no layout is inflated and all view fields stay
		// null.
		if (!isInEditMode()) {
			init(context, null);
		}
	}

	public InputViewWithRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context, attrs);
		}
	}
	public InputViewWithRecorder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(context, attrs);
		}
	}

	/**
	 * Order matters: the views must be found before the attributes are applied to them, and the
	 * adapter is attached last.
	 */
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.inputview_with_recorder,
				this, true);
		mInputText = (EditText) view.findViewById(R.id.inputrecorder_edittext);
		mInputTitle = (TextView) view.findViewById(R.id.inputrecorder_title);
		mRecorderIcon = (ImageButton) view.findViewById(R.id.inputrecorder_icon_btn);
		mRecordedList = (ListViewInScrollView) view
				.findViewById(R.id.inputrecorder_list);
		mRecorderNum = (TextView) view.findViewById(R.id.inputrecoder_num);
		mRequiredIconHeight = context.getResources().getDimensionPixelSize(
				R.dimen.requiredicon_height);
		if (null != attrs) {
		    // Reads android:hint as a resource id and falls back to R.string.use_recorder when the
		    // attribute is absent.
		    mHint = context.getString(attrs.getAttributeResourceValue(
		            nameSpace, "hint", R.string.use_recorder));
		    
			// The styleable is read by index (0 title, 1 required, 2 max length), so these indices
			// must follow the attribute order in R.styleable.InputViewWithRecorder.
			TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.InputViewWithRecorder);
			mRequire = tArray.getBoolean(1, false);
			mMaxLen = tArray.getInt(2, 0);
			mTitle = tArray.getString(0);
			tArray.recycle();
			
			setInputHint(mHint);
			setRequiredIcon();
			mInputTitle.setText(mTitle);
			// A max length of 0 means no length filter is installed.
			if (mMaxLen != 0) {
				setMaxInputLength(mMaxLen);
			}
			currentLoadingList = new ArrayList<LoadingRecorders>();
		}
		mLauncher = new SoundRecorderLauncher(context){
		    /**
		     * 录制完成后，向attachFiles添加一个AttachFile
		     * @param recorder
		     */
            @Override
            public void onRecordingComplete(Recorder recorder) {
                // A recording without a sample file is dropped; otherwise a matching AttachFile is
                // appended so both lists stay aligned.
                if (recorder.sampleFile() != null) {
                    mRecorders.add(recorder);
                    AttachFile attachFile = new AttachFile();
                    attachFile.setAttachFileByFile(recorder.sampleFile());
                    mAttachFiles.add(attachFile);
                    mHandler.post(refreshList);
                }
            }		    
		};
		mRecorderAdapter = new RecorderAdapter();
        mRecorderIcon.setOnClickListener(onClick);
		mRecordedList.setAdapter(mRecorderAdapter);
	}

	/**
	 * setFilters replaces every filter already on the EditText, so only this length limit remains.
	 */
	public void setMaxInputLength(int length) {
		mMaxLen = length;
		this.mInputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				mMaxLen) });
	}

	public void setInputHint(String hint) {
		mHint = hint;
		mInputText.setHint(mHint);
	}

	/**
	 * Draws the marker from the current mRequire value, so change mRequire first, as the enable
	 * and disable methods do.
	 */
	public void setRequiredIcon() {
		mInputTitle.setCompoundDrawablesWithIntrinsicBounds(Utils
				.getRequiredIcon(mRequiredIconHeight, mRequire), null, null,
				null);
	}

	public void disableRequiredIcon() {
		mRequire = false;
		setRequiredIcon();
	}

	public void enableRequiredIcon() {
		mRequire = true;
		setRequiredIcon();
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
	
	private void setRecorderNums(int recorderNums) {
	    // Zero recordings hide the badge text; for example 3 recordings show "3".
	    mRecorderNum.setText(recorderNums == 0 ? "" : recorderNums +"");
	}
	/**
	 * 将附件中的录音文件转换为路径在recorderPath下的Recorder
	 * 
	 * @param attachFiles
	 */
	public void convertFileToRecorder(List<AttachFile> attachFiles) {
		// Only .3gpp names not already taken are used, mapped to recorderPath plus the file name.
		// The file need not exist yet: getView then offers a download instead of playback.
		for (AttachFile file : attachFiles) {
			if (file.getFileName().endsWith(".3gpp")
					&& !mNameListForCheck.contains(file.getFileName())) {
				File sampleFile = new File(recorderPath + file.getFileName());
				// Names that resolve outside the recorder directory, for example "../x.3gpp", are
				// skipped, so no recorder or attachment is added for them.
				if (!isInRecorderPath(sampleFile)) {
					continue;
				}
				Recorder recorder = new Recorder();
				recorder.setSampleFile(sampleFile);
				mAttachFiles.add(file);
				mNameListForCheck.add(file.getFileName()); 
				mRecorders.add(recorder);
			}
		}
		mHandler.post(refreshList);
	}

	/**
	 * Compares canonical paths with a trailing separator on the base, so a sibling folder whose
	 * name only starts with the base name does not match. Any IOException counts as outside.
	 */
	private boolean isInRecorderPath(File file) {
		try {
			String base = new File(recorderPath).getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 清除所有的数据
	 */
	public void clear() {
	    // Pending downloads are cancelled before the lists are emptied, so no task goes on writing
	    // for a removed entry.
	    for (LoadingRecorders load: currentLoadingList) {
	        // cancel(true) also interrupts a task that is already running.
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
	 * 获取所有录音对应的附件
	 * 
	 * @return
	 */
	public List<AttachFile> getAttachFileRecorder() {
	    // Builds fresh AttachFile objects from each recorder's file instead of returning
	    // mAttachFiles, so ids and remote URLs of loaded attachments are not included.
	    List<AttachFile> attachFiles = new ArrayList<AttachFile>();
	    for (Recorder recorder: mRecorders) {
	        AttachFile mAttachFile = new AttachFile();
	        mAttachFile.setAttachFileByFile(recorder.sampleFile());
	        attachFiles.add(mAttachFile);
	    }
		return attachFiles;
	}

	/**
	 * 获取更新时候需要上传的文件
	 * 
	 * @return
	 */
	public List<Recorder> getRecordersForUpdate() {
		// Returns only recordings whose file names were not loaded from existing attachments, in
		// other words those recorded in this session.
		List<Recorder> recorders = new ArrayList<Recorder>();
		for (Recorder recorder: mRecorders) {
			if (!mNameListForCheck.contains(recorder.sampleFile().getName())) {
				recorders.add(recorder);
			}
		}
		return recorders;
	}
	
	/**
	 * Returns the live list that the adapter reads; changes made by the caller show in the list
	 * after the next refresh.
	 */
	public List<Recorder> getRecorders() {
		return mRecorders;
	}
    
    /**
     * 查看模式下禁用输入、录音和删除
     */
	public void disableRecordBtn() {
		// Rebuilding the rows makes getView apply view mode to every row's remove action.
		mInputText.setEnabled(false);
		mRecorderIcon.setEnabled(false);
		isViewMode = true;
		mRecorderAdapter.notifyDataSetChanged();
	} 
	
	public void setRecorderPostDeleteRequestListener(PostRecorderDeleteRequestListener postDeleteRequestListener) {
	    postRecorderDeleteRequestListener = postDeleteRequestListener;
	}
	/**
	 * 实现列表信息的适配器
	 */
	private class RecorderAdapter extends BaseAdapter {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Recorder recorder = (Recorder) getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sound_recorder_list_item_layout, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.recorderNameView = (TextView) convertView.findViewById(R.id.audio_name);
				viewHolder.recorderSizeView = (TextView) convertView.findViewById(R.id.audio_size);
				// The dialog content is inflated once per row view and kept in the holder, so it
				// is reused with the row.
				viewHolder.dialogView = mInflater.inflate(R.layout.recorder_play_dialog_layout, parent, false);
				viewHolder.dialogNameView = (TextView) viewHolder.dialogView.findViewById(R.id.recorder_name);
				viewHolder.dialogRemoveView = (TextView) viewHolder.dialogView.findViewById(R.id.recorder_remove);
				viewHolder.dialogRestoreView = (TextView) viewHolder.dialogView.findViewById(R.id.recorder_show_path);
				viewHolder.dialogPlayView = (TextView) viewHolder.dialogView.findViewById(R.id.recorder_play);
				viewHolder.audioMoreBtn = (ImageButton) convertView.findViewById(R.id.audio_more_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final BaseDialog.Builder dialog = new BaseDialog.Builder(mContext) {

                @Override
                public void onDialogWindowFocusChanged(boolean hasFocus) {
                    if (!hasFocus) {
                        recorder.stopPlayback();
                    }
                }
				@Override
				public void dismissDialog() {
				    recorder.stopPlayback();
				}
			}.addCloseIcon().setTitle(R.string.operation)
					.setDialogContentView(viewHolder.dialogView);
			
			final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.audio_download_progressbar);
			// A local file means Play and shows its path; otherwise the button downloads the
			// attachment at the same position.
			if (recorder.sampleFile().exists()) {
			    viewHolder.dialogPlayView.setText(R.string.play);
	            viewHolder.dialogPlayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recorder.startPlayback();
                    }
                });
	            viewHolder.dialogRestoreView.setText(recorder.sampleFile().getPath());
			} else {
                viewHolder.dialogPlayView.setText(R.string.download);
                viewHolder.dialogPlayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The task gets this row's progress bar and the attachment at the position
                        // captured at bind time.
                        LoadingRecorders loading = new LoadingRecorders(progressBar);
                        loading.attachFile = mAttachFiles.get(position);
                        loading.execute(position);
                        currentLoadingList.add(loading);
                    }
                });
                viewHolder.dialogRestoreView.setText(R.string.recorder_store_path);
            }
			viewHolder.audioMoreBtn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.show();
                }
            });
            //查看模式将无法删除录音
            if (isViewMode) {
                viewHolder.dialogRemoveView.setEnabled(false);
                viewHolder.dialogRemoveView.setTextColor(mContext.getResources().getColor(R.color.sgcp_gray));
            }else {
              
                viewHolder.dialogRemoveView.setEnabled(true);
                viewHolder.dialogRemoveView.setTextColor(mContext.getResources().getColor(R.color.Black));
                viewHolder.dialogRemoveView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                        recorder.stopPlayback();
                        // A server delete is requested only for attachments with a remote URL and
                        // when a listener is set; the listener runs on a new thread, not the UI
                        // thread.
                        if (mAttachFiles.get(position).getFileActualUrl() != null && postRecorderDeleteRequestListener != null) {
                            final String fileId = mAttachFiles.get(position).getId();
                            Thread thread = new Thread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    postRecorderDeleteRequestListener.postDeleteRequest(fileId);
                                }
                            });
                            thread.start();                            
                        }                        
                        // The list entry is removed when the local file is deleted or was never
                        // downloaded. Otherwise a failure tip is shown.
                        File sampleFile = mRecorders.get(position).sampleFile();
                        if (!sampleFile.exists() || sampleFile.delete()) {
                            mRecorders.remove(position);
                            mAttachFiles.remove(position);
                            // Dropping the name lets the same attachment be converted again by a
                            // later convertFileToRecorder call.
                            mNameListForCheck.remove(sampleFile.getName());
                        }else {
                            Utils.showTip("移除失败", false);
                        }
                        mHandler.post(refreshList);
                        dialog.dismiss();
                    }
                });
            }
			
			viewHolder.recorderNameView.setText(recorder.sampleFile().getName());
			viewHolder.dialogNameView.setText(recorder.sampleFile().getName());
			// File.length() is 0 for a file not yet downloaded, so the size shows as zero until
			// the download finishes.
			viewHolder.recorderSizeView.setText(FileUtils.formatFileSize(recorder.sampleFile().length()));
			return convertView;
		}

		class ViewHolder {
			TextView recorderNameView;
			TextView recorderSizeView;
            View dialogView;
            TextView dialogRemoveView;
            TextView dialogRestoreView;
            TextView dialogPlayView;
            TextView dialogNameView;
            ImageButton audioMoreBtn;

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

	}

	/**
	 * 自定义异步实现下载
	 */
	private class LoadingRecorders extends AsyncTask<Integer, Integer, File> {
        ProgressBar progressBar;
        AttachFile attachFile;
		public LoadingRecorders(ProgressBar bar) {
            progressBar = bar;
        }
		
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download, showing the row's progress bar.
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        protected File doInBackground(Integer... params) {
            File file = null;
            if (mAttachFiles != null) {
                String path = recorderPath + attachFile.getFileName();
                // The same directory check as convertFileToRecorder keeps the write inside
                // recorderPath; for a name outside it nothing is downloaded.
                if (!isInRecorderPath(new File(path))) {
                    return null;
                }
                InputStream inputStream = FileDownload.getInputStreamFromUrl(attachFile.getFileActualUrl(), null);
                FileOutputStream outStream = null;
                file = new File(path);
                boolean done = false;
                try {
                    int hasRead = 0;
                    outStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((hasRead = inputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, hasRead);
                    }
                    done = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }finally {
                    try {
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
                // A partial file is deleted on any failure, so the row is not shown later as
                // downloaded and playable.
                if (!done) {
                    file.delete();
                    return null;
                }
                // Stores the local path on the attachment once the whole file is written.
                attachFile.setFilePath(path);
            }
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            // The refresh rebinds the rows, and getView now finds the file and offers playback.
            mHandler.post(refreshList);
            progressBar.setVisibility(INVISIBLE);
        }
        
	}
	
	/**
	 * Called on a background thread with the id of the attachment being removed.
	 */
	public interface PostRecorderDeleteRequestListener {
	    public void postDeleteRequest(String fileId);
	}

}
