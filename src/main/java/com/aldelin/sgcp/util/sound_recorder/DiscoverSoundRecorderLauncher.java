/*
 * Runs a recording dialog for audio clips. A button steps through a small state machine (before
 * record, recording, complete) that starts and stops a Recorder, while a Timer ticks once a second
 * and posts the elapsed time through a Handler to a text view. Each finished take is appended both
 * to a Recorder list, which the adapter shows, and to an AttachFile list. Each row's menu plays a
 * local file, downloads a missing one on an AsyncTask into the recording cache, or removes the
 * entry from both lists by the same position. showRecordDialog must run before onClick or
 * updateView, since it binds the views they use.
 */
package com.aldelin.sgcp.util.sound_recorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.sound_recorder.Recorder.OnStateChangedListener;
import com.aldelin.sgcp.widget.IndicatorView;
import com.aldelin.sgcp.widget.attachments.ListViewInScrollView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialogWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoverSoundRecorderLauncher implements OnClickListener,
		OnStateChangedListener {
	/**
	 * Values held in state; updateView has no case for STATE_PLAYING, and onClick in that state
	 * simply starts recording with the current Recorder.
	 */
	public static final int STATE_BEFORE_RECORD = 10;
	public static final int STATE_RECORDING = 11;
	public static final int STATE_COMPLETE = 12;
	public static final int STATE_PLAYING = 13;

	/**
	 * Finished recorders in the order they were added; removal uses one position for this list and
	 * for mAttachSoundFiles, so the two are expected to stay aligned index by index.
	 */
	private List<Recorder> mLauncherRecorders;
	/**
	 * Recorder for the current or latest take; onClick swaps in a new instance before each later
	 * take, so earlier ones stay untouched in mLauncherRecorders.
	 */
	Recorder mRecorder;
	public RecorderAdapter mRecorderAdapter;
	private View mDialogContentView;
	IndicatorView mIndicatorView;// 声音大小视图
	ImageButton mVUMeter;
	private final String recorderPath = CommonConstant.RECORDING_CACHE_PATH;

	/**
	 * Advanced by 1000 on each timer tick; mStartDate reuses one Date so the tick only updates its
	 * time before formatting.
	 */
	private long mStartTimeMillis = 0;// 开始记录时间
	private Date mStartDate = new Date(mStartTimeMillis);
	private Timer mTimer;// 计时器
	private TimerTask mTimerTask;
	private TextView mTimingTextView;
	/**
	 * The constructor sets this formatter to GMT+0 so elapsed milliseconds render as a duration,
	 * not a local clock time; 3661000 ms gives "01:01:01".
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"HH:mm:ss");
	private List<AttachFile> mAttachSoundFiles = new ArrayList<AttachFile>();
	/**
	 * isView disables the record button when the dialog is built; isDelete, with view mode off,
	 * enables the remove item in each row's menu.
	 */
	private boolean isView = false;
	private boolean isDelete = false;

	/**
	 * A fresh Timer and task are built for every take because a cancelled java.util.Timer cannot
	 * be scheduled again. The task runs on the timer thread, so it hands the text to mHandler as
	 * message 291 instead of touching the view. With a zero delay the first tick fires at once, so
	 * the display reads 00:00:01 as recording starts.
	 */
	private void initTimeTask() {
		mStartTimeMillis = 0;
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mStartTimeMillis = mStartTimeMillis + 1000;
				mStartDate.setTime(mStartTimeMillis);
				Message msg = new Message();
				msg.what = 291;
				msg.obj = format.format(mStartDate);
				mHandler.sendMessage(msg);
			}
		};
	}

	/**
	 * Resets only the recorder and the state; both lists and the timer are left as they are.
	 */
	public void delete() {
		mRecorder.delete();
		state = STATE_BEFORE_RECORD;
	}

	public File getRecordingFile() {
		return mRecorder.sampleFile();
	}

	/**
	 * Built without a Looper argument, so it handles messages on the thread that constructs the
	 * launcher; the timer text and refreshList both reach the views through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				mTimingTextView.setText((String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Read by onClick, updateView and the dismiss listener; changed by startRecord, onClick,
	 * delete, setState and each Recorder subclass's stop().
	 */
	int state = STATE_BEFORE_RECORD;

	public void setState(int STATE) {
		state = STATE;
	}

	private Context mContext;

	public DiscoverSoundRecorderLauncher(Context c) {
		mContext = c;
		mLauncherRecorders = new ArrayList<Recorder>();
		// Overriding stop() means any stop, including the one in the dismiss listener, marks the
		// launcher complete.
		mRecorder = new Recorder() {
			@Override
			public void stop() {
				super.stop();
				DiscoverSoundRecorderLauncher.this.state = STATE_COMPLETE;
			}
		};
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		mRecorderAdapter = new RecorderAdapter();
	}

	/**
	 * Inflates a new content view on each call and rebinds every view field to it. The timing text
	 * starts from mStartDate, so reopening shows the last elapsed value, and updateView picks the
	 * button icon from the current state.
	 */
	public void showRecordDialog() {
		mDialogContentView = LayoutInflater.from(mContext).inflate(
				R.layout.sound_record_layout, null);
		mVUMeter = (ImageButton) mDialogContentView.findViewById(R.id.uvMeter);

		ListViewInScrollView listInScrollView = (ListViewInScrollView) mDialogContentView
				.findViewById(R.id.discoverrecorder_list);
		if (isView) {
			mVUMeter.setEnabled(false);
			mVUMeter.setClickable(false);
		} else {
			mVUMeter.setEnabled(true);
			mVUMeter.setClickable(true);
		}
		mVUMeter.setOnClickListener(this);
		listInScrollView.setAdapter(mRecorderAdapter);
		mTimingTextView = (TextView) mDialogContentView
				.findViewById(R.id.sound_timing_text);
		mTimingTextView.setText(format.format(mStartDate));
		mIndicatorView = (IndicatorView) mDialogContentView
				.findViewById(R.id.sound_indicator);
		mIndicatorView.setScale(0, 16);
		// Registered here for the current recorder; startRecord registers again because onClick
		// may have replaced the recorder.
		mRecorder.setOnMicStatusChangeListener(new Recorder.OnMicStatusChangeListener() {
			@Override
			public void onMicStatusChange(int ratio) {
				mIndicatorView.setCurrentScal(ratio);
			}
		});

		updateView(state);
		BaseDialogWindow dialog = new BaseDialog.Builder(mContext)
				.addCloseIcon()
				.setDialogContentView(mDialogContentView)
				.setContentPadding(
						(int) mContext.getResources().getDimension(
								R.dimen.widget_medium))
				.setTitle(mContext.getString(R.string.record))
				.setCancelable(false).create();
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Read before stop(), because the stop() override sets state to STATE_COMPLETE and
				// the earlier value would be lost.
				boolean wasRecording = state == STATE_RECORDING;
				mRecorder.stop();
				// A take still running on close is saved exactly as the stop button saves it, so
				// it is not left out of either list.
				if (wasRecording) {
					mLauncherRecorders.add(mRecorder);
					AttachFile attachFile = new AttachFile();
					attachFile.setAttachFileByFile(mRecorder.sampleFile());
					mAttachSoundFiles.add(attachFile);
					onRecordingComplete(mRecorder);
				}
				// mTimer stays null until the first take starts, hence the check.
				if (mTimer != null) {
					mTimer.cancel();
				}
				// The hook receives the whole recorder list, including any take just saved above.
				DiscoverSoundRecorderLauncher.this.onDismiss(mLauncherRecorders);
			}
		});
		dialog.show();
	}

	public void onDismiss(List<Recorder> mRecorders) {
		Log.d("test", "onDismiss");
	}

	public void onRecordingComplete(Recorder recorder) {
		Log.d("test", "onRecordingComplete");
	}

	public void onRecordingRemove(int position) {
		Log.d("test", "onRecordingRemove");
	}

	@Override
	public void onStateChanged(int state) {
	}

	/**
	 * Maps the state to the button background; before-record and complete share the start icon.
	 */
	public void updateView(int state) {
		switch (state) {

		case STATE_BEFORE_RECORD:
			mVUMeter.setBackgroundResource(R.drawable.start_recording_audio);
			break;
		case STATE_RECORDING:
			mVUMeter.setBackgroundResource(R.drawable.stop_recording_audio);
			break;
		case STATE_COMPLETE:
			mVUMeter.setBackgroundResource(R.drawable.start_recording_audio);
			break;

		}

	}

	/**
	 * Code 1 shows the storage-access message; codes 2 and 3 share the internal-error message; any
	 * other code shows nothing.
	 */
	@Override
	public void onError(int error) {
		String message = null;
		Resources res = mContext.getResources();

		switch (error) {
		case 1:
			message = res.getString(R.string.error_sdcard_access);
			break;

		case 2:
		case 3:
			message = res.getString(R.string.error_app_internal);
			break;
		}
		if (message != null) {
			Utils.showTip(message, false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (state) {
		// The timer starts only if startRecord reached STATE_RECORDING, so a failed start leaves
		// the clock and state unchanged.
		case STATE_BEFORE_RECORD:
			startRecord();
			if (state == STATE_RECORDING) {
				mStartTimeMillis = 0;
				initTimeTask();
				mTimer.schedule(mTimerTask, 0, 1000);
			}
			break;
		// State is set here directly after stopRecording; the take then goes to both lists, the
		// level indicator is cleared and the ticking stops.
		case STATE_RECORDING:
			mRecorder.stopRecording();
			state = STATE_COMPLETE;
			mLauncherRecorders.add(mRecorder);
			AttachFile attachFile = new AttachFile();
			attachFile.setAttachFileByFile(mRecorder.sampleFile());
			mAttachSoundFiles.add(attachFile);
			onRecordingComplete(mRecorder);
			mIndicatorView.clearCounts();
			mTimer.cancel();
			break;
		// A new Recorder, with the same stop() override, so the instance already held in
		// mLauncherRecorders is not reused for the next take.
		case STATE_COMPLETE:
			mRecorder = new Recorder() {
				@Override
				public void stop() {
					super.stop();
					DiscoverSoundRecorderLauncher.this.state = STATE_COMPLETE;
				}
			};
			startRecord();
			if (state == STATE_RECORDING) {
				initTimeTask();
				mTimer.schedule(mTimerTask, 0, 1000);
			}
			break;
		case STATE_PLAYING:
			startRecord();
			break;
		}
		// Runs after each branch, so the button background follows the state that was just set.
		// startRecord sets STATE_RECORDING once the recorder has started.
		updateView(state);
	}

	void startRecord() {
		mRecorder.startRecording(1, ".3gpp", mContext);
		// A recorder that could not start has no file, and the launcher is not marked recording.
		if (mRecorder.sampleFile() == null) {
			Utils.showTip(mContext.getString(R.string.error_sdcard_access), false);
			return;
		}
		// Listener attached to the recorder that just started, which may be a new instance from
		// onClick.
		mRecorder.setOnMicStatusChangeListener(new Recorder.OnMicStatusChangeListener() {
			@Override
			public void onMicStatusChange(int ratio) {
				mIndicatorView.setCurrentScal(ratio);
			}
		});
		state = STATE_RECORDING;
	}

	/**
	 * Rows come from mLauncherRecorders; recorder, unit and len are scratch values rewritten on
	 * every getView call.
	 */
	public class RecorderAdapter extends BaseAdapter {

		Recorder recorder;
		String unit = "";
		long len = 0;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			recorder = (Recorder) getItem(position);
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sound_recorder_list_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.recorderNameView = (TextView) convertView
						.findViewById(R.id.audio_name);
				viewHolder.recorderSizeView = (TextView) convertView
						.findViewById(R.id.audio_size);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Looked up on every call and handed to the download task, so the progress shown
			// belongs to this row's view.
			final ProgressBar progressBar = (ProgressBar) convertView
					.findViewById(R.id.audio_download_progressbar);
			viewHolder.audioMoreBtn = (ImageButton) convertView
					.findViewById(R.id.audio_more_icon);
			viewHolder.audioMoreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final View dialogView = LayoutInflater.from(mContext)
							.inflate(R.layout.recorder_play_dialog_layout, null);
					final BaseDialog.Builder dialog = new BaseDialog.Builder(
							mContext).addCloseIcon()
							.setTitle(R.string.operation)
							.setDialogContentView(dialogView);
					TextView dialogNameView = (TextView) dialogView
							.findViewById(R.id.recorder_name);
					TextView dialogRemoveView = (TextView) dialogView
							.findViewById(R.id.recorder_remove);
					// Removal needs view mode off and isDelete on; isViewMode is a separate flag
					// from isView.
					if (!isViewMode() && isDelete) {
						dialogRemoveView.setEnabled(true);
						dialogRemoveView.setTextColor(mContext
								.getResources().getColor(R.color.Black));
						dialogRemoveView
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// If the file has a remote URL and a listener is set, the
										// id is read first and the delete request runs on a new
										// thread. The attach entry, the recorder's local file and
										// the recorder are then removed at the same position,
										// whether or not the file delete succeeds.
										if (mAttachSoundFiles.size() > 0) {
											if (mAttachSoundFiles.get(position)
													.getFileActualUrl() != null
													&& null != postRecorderDeleteRequestListener) {
												final String recorderId = mAttachSoundFiles
														.get(position).getId();
												new Thread(new Runnable() {

													@Override
													public void run() {
														postRecorderDeleteRequestListener
																.postDeleteRecorderRequest(recorderId);

													}
												}).start();
											}
											mAttachSoundFiles.remove(position);
										}
										onRecordingRemove(position);
										if (mLauncherRecorders.get(position)
												.sampleFile().delete()) {
											// 文件删除成功
											mLauncherRecorders.remove(position);
										} else {
											mLauncherRecorders.remove(position);
										}
										// Posted through mHandler so the adapter refresh runs on
										// the handler's thread.
										mHandler.post(refreshList);
										dialog.dismiss();
									}
								});
					} else {
						dialogRemoveView.setEnabled(false);
						dialogRemoveView.setTextColor(mContext
								.getResources().getColor(R.color.sgcp_gray));
					}
					TextView dialogRestoreView = (TextView) dialogView
							.findViewById(R.id.recorder_show_path);
					TextView dialogPlayView = (TextView) dialogView
							.findViewById(R.id.recorder_play);
					// Play or download is chosen by whether the recorder's file exists locally.
					if (((Recorder) getItem(position)).sampleFile().exists()) {
						dialogPlayView.setText(R.string.play);
						dialogPlayView
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										((Recorder) getItem(position))
												.startPlayback();
									}
								});
						dialogRestoreView
								.setText(((Recorder) getItem(position))
										.sampleFile().getPath());
					} else {
						dialogPlayView.setText(R.string.download);
						dialogPlayView
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The position is passed to the task, which finds the
										// download source in mAttachSoundFiles at that index.
										LoadingRecorders loading = new LoadingRecorders(
												progressBar);
										loading.execute(position);
										currentLoadingList.add(loading);
										dialog.dismiss();
									}
								});
						dialogRestoreView.setText(R.string.recorder_store_path);
					}
					dialogNameView.setText(((Recorder) getItem(position))
							.sampleFile().getName());
					dialog.show();
				}
			});
			viewHolder.recorderNameView.setText(recorder.sampleFile().getName());
			// Sizes use 1024-based steps with integer division; 1500000 bytes gives 1500000 /
			// 1048576 = 1, shown as "1MB", and 2048 gives "2KB".
			len = recorder.sampleFile().length();
			if (len < 1024) {
				unit = len + "B";
			} else if (len < 1048576) {
				unit = (len / 1024) + "KB";
			} else if (len < 1073741824) {
				unit = (len / 1048576) + "MB";
			}
			viewHolder.recorderSizeView.setText(unit);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mLauncherRecorders.get(position);
		}

		@Override
		public int getCount() {
			return mLauncherRecorders.size();
		}

		class ViewHolder {
			TextView recorderNameView;
			TextView recorderSizeView;
			ImageButton audioMoreBtn;
			TextView dialogRemoveView;
			TextView dialogRestoreView;
			TextView dialogPlayView;
			TextView dialogNameView;
		}
	}

	/**
	 * Downloads the attach file at the given position into the recording cache on a background
	 * thread, showing the row's progress bar until it finishes.
	 */
	private class LoadingRecorders extends AsyncTask<Integer, Integer, File> {

		ProgressBar progressBar;

		public LoadingRecorders(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected File doInBackground(Integer... params) {
			InputStream inputStream = null;
			FileOutputStream outStream = null;
			String path = null;
			File file = null;
			if (mAttachSoundFiles != null) {
				// The target is the cache path followed by the attach file's name; names that
				// resolve outside the cache are rejected before anything is written.
				path = new StringBuilder(recorderPath)
						.append(mAttachSoundFiles.get(params[0]).getFileName())
						.toString();
				file = new File(path);
				if (!isInRecorderPath(file)) {
					return null;
				}
				inputStream = FileDownload.getInputStreamFromUrl(
						mAttachSoundFiles.get(params[0]).getFileActualUrl(),
						null);
				boolean downloaded = false;
				try {
					outStream = new FileOutputStream(file);
					// Copies in 1024-byte chunks; downloaded is set only after the whole stream is
					// read, so any exception leaves it false.
					byte[] buffer = new byte[1024];
					int hasRead = 0;
					while ((hasRead = inputStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, hasRead);
					}
					downloaded = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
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
				// A failed copy deletes the partial file and returns null, leaving the attach
				// file's path unset.
				if (!downloaded) {
					file.delete();
					return null;
				}
				mAttachSoundFiles.get(params[0]).setFilePath(path);
			}
			return file;
		}

		/**
		 * Runs whether the download succeeded or not, refreshing the list and hiding the progress
		 * bar.
		 */
		@Override
		protected void onPostExecute(File result) {
			mHandler.post(refreshList);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. A trailing
	 * separator is added to the base so a sibling folder cannot match by prefix: with base
	 * "/a/rec/", "/a/rec/x.3gpp" passes and "/a/recX/x" fails. If resolution throws, the file is
	 * rejected.
	 */
	private boolean isInRecorderPath(File file) {
		try {
			String base = new File(recorderPath).getCanonicalPath();
			String target = file.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Static, so it can be called without a launcher; it deletes each entry directly inside the
	 * recording cache.
	 */
	public static void clearCache() {
		File cacheDir = new File(CommonConstant.RECORDING_CACHE_PATH);
		if (cacheDir.exists()) {
			File[] listFiles = cacheDir.listFiles();
			for (File file : listFiles) {
				file.delete();
			}
		}
	}

	public boolean isViewMode() {
		return isViewMode;
	}

	public void setViewMode(boolean isViewMode) {
		this.isViewMode = isViewMode;
	}

	private boolean isViewMode = false;

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setRecorderPostDeleteRequestListener(
			PostRecorderDeleteRequestListener postDeleteRequestListener) {
		this.postRecorderDeleteRequestListener = postDeleteRequestListener;
	}

	private PostRecorderDeleteRequestListener postRecorderDeleteRequestListener;

	public interface PostRecorderDeleteRequestListener {
		void postDeleteRecorderRequest(String recorderId);
	}

	/**
	 * Returns the live list the adapter reads, not a copy.
	 */
	public List<Recorder> getmRecorders() {
		return mLauncherRecorders;
	}

	/**
	 * Replaces the list reference; the adapter reads through this field, so its next refresh shows
	 * the new list.
	 */
	public void setmRecorders(List<Recorder> mRecorders) {
		this.mLauncherRecorders = mRecorders;
	}

	private List<LoadingRecorders> currentLoadingList = new ArrayList<LoadingRecorders>();

	public boolean isView() {
		return isView;
	}

	public void setView(boolean isView) {
		this.isView = isView;
	}

	public List<AttachFile> getmAttachSoundFiles() {
		return mAttachSoundFiles;
	}

	/**
	 * Replaces the attach list that download and remove index by row position, so it should line
	 * up with the recorder list.
	 */
	public void setmAttachSoundFiles(List<AttachFile> mAttachSoundFiles) {
		this.mAttachSoundFiles = mAttachSoundFiles;
	}

	/**
	 * Only notifies the adapter; callers post it through mHandler instead of running it directly.
	 */
	public Runnable refreshList = new Runnable() {
		@Override
		public void run() {
			mRecorderAdapter.notifyDataSetChanged();
		}
	};
}
