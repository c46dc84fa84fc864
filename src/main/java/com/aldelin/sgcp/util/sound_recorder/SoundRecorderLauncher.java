/*
 * Drives a modal dialog that records .3gpp audio through Recorder with one toggle button. Each
 * click moves the shared state field from before-record to recording to complete, starting or
 * stopping the current recorder and a one-second Timer whose ticks reach the UI thread through
 * mHandler. Microphone level callbacks move the IndicatorView. Finished recorders collect in
 * mRecorders, which the dismiss listener passes to onDismiss. showRecordDialog must run before any
 * click, since it inflates the views the other methods touch. The dialog stays open on completion,
 * so a further click starts a new take.
 */
package com.aldelin.sgcp.util.sound_recorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.widget.IndicatorView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialogWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class SoundRecorderLauncher implements View.OnClickListener, Recorder.OnStateChangedListener {
	
	Recorder mRecorder;
	/**
	 * Recorders finished during this launcher's life, in stop order; delete removes the current
	 * one.
	 */
	List<Recorder> mRecorders;
	ImageButton mVUMeter;
	IndicatorView mIndicatorView;
	public static final int STATE_BEFORE_RECORD = 10;
	public static final int STATE_RECORDING = 11;
	public static final int STATE_COMPLETE = 12;
	public static final int STATE_PLAYING = 13;
	private TextView mTimingTextView;

	// 计时用
	private long mStartTimeMillis = 0;
	private Date mStartDate = new Date(mStartTimeMillis);
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Context mContext;

	public SoundRecorderLauncher(Context c) {
		mContext = c;
		mRecorders = new ArrayList<Recorder>();
		mRecorder = new Recorder() {
			@Override
			public void stop() {
				super.stop();
				state = STATE_COMPLETE;
			}
		};
		// GMT+0 makes mStartDate read as a plain duration: 3,725,000 ms prints as 01:02:05, and HH
		// wraps back to 00 after 24 hours.
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	}

	/**
	 * A new Timer is made for each start, since a cancelled Timer cannot be scheduled again.
	 */
	private void initTimeTask() {
		mStartTimeMillis = 0;
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Counts ticks rather than reading the clock: delay 0 and period 1000 make the
				// first tick show 00:00:01 at once.
				mStartTimeMillis = mStartTimeMillis + 1000;
				mStartDate.setTime(mStartTimeMillis);
				Message msg = new Message();
				msg.what = 291;
				msg.obj = format.format(mStartDate);
				mHandler.sendMessage(msg);
			}
		};
	}

	public void delete(){
		mRecorder.delete();
		mRecorders.remove(mRecorder);
		state = STATE_BEFORE_RECORD;
	}
	
	/**
	 * Get the recording file of the current recorder.
	 * 
	 * @return the '.3gpp' recording file
	 */
	public File getRecordingFile() {
		return mRecorder.sampleFile();
	}

	public void setState(int state) {
		this.state = state;
	}

	int state = STATE_BEFORE_RECORD;

	/**
	 * Bound to the looper of the thread that constructs the launcher, so the TextView is set
	 * there, not on the Timer thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 291: update the elapsed recording time
			if (msg.what == 291) {
				mTimingTextView.setText((String) msg.obj);
			}
		};
	};
	private View mDialogContentView;

	public void showRecordDialog() {
		mDialogContentView = LayoutInflater.from(mContext).inflate(
				R.layout.sound_recorder, null);
		mVUMeter = (ImageButton) mDialogContentView.findViewById(R.id.uvMeter);
		mVUMeter.setOnClickListener(this);
		mTimingTextView = (TextView) mDialogContentView.findViewById(R.id.sound_timing_text);
		mTimingTextView.setText(format.format(mStartDate));
		mIndicatorView = (IndicatorView) mDialogContentView.findViewById(R.id.sound_indicator);
		mIndicatorView.setScale(0, 16);
		//MicListener监听
		mRecorder.setOnMicStatusChangeListener(new Recorder.OnMicStatusChangeListener() {
			
			@Override
			public void onMicStatusChange(int ratio) {
				mIndicatorView.setCurrentScal(ratio);
				
			}
		});
		updateView(state);
	    BaseDialogWindow dailog = new BaseDialog.Builder(mContext)
				.addCloseIcon()
				.setDialogContentView(mDialogContentView)
				.setContentPadding((int)mContext.getResources().getDimension(R.dimen.widget_medium))
				.setTitle(mContext.getString(R.string.record))
				.setCancelable(false).create();
		dailog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Read before stop, because the overridden stop sets state to STATE_COMPLETE.
				boolean wasRecording = state == STATE_RECORDING;
				mRecorder.stop();
				// A recording still running is kept as if stop had been pressed.
				if (wasRecording) {
					mRecorders.add(mRecorder);
					onRecordingComplete(mRecorder);
				}
				if (mTimer != null) {
					mTimer.cancel();
				}
				SoundRecorderLauncher.this.onDismiss(mRecorders);
			}
		});
		dailog.show();
	}
	
	public void onDismiss(List<Recorder> recorder){
		
	}

	/**
	 * Called after a recording has been stopped
	 * @param recorder the last recorder object
	 */
	public void onRecordingComplete(Recorder recorder) {

	}

	@Override
	public void onStateChanged(int state) {
		
	}

	/**
	 * Complete shows the start icon again and leaves the dialog open; values other than the three
	 * handled change nothing.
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

		default:
			break;
		}
	}

	/**
	 * Code 1 shows the storage-access tip, codes 2 and 3 show the internal-error tip, and any
	 * other code shows nothing.
	 */
	@Override
	public void onError(int error) {
		
		Resources res = mContext.getResources();

		String message = null;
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
		case STATE_BEFORE_RECORD:
			startRecord();
			// The timer starts only when startRecord reached the recording state; without a sample
			// file the state stays before-record.
			if (state == STATE_RECORDING) {
				mStartTimeMillis = 0;
				initTimeTask();
				mTimer.schedule(mTimerTask, 0, 1000);
			}
			break;
		case STATE_RECORDING:
			// Uses stopRecording, not stop, and sets the complete state here itself.
			mRecorder.stopRecording();
			state = STATE_COMPLETE;
			mRecorders.add(mRecorder);
			onRecordingComplete(mRecorder);
			// Stored and reported before the button redraw; the dismiss listener later sees a
			// non-recording state and does not add it twice.
			mIndicatorView.clearCounts();
			mTimer.cancel();
			break;
		case STATE_COMPLETE:
			// A fresh recorder for each take leaves the previous one in mRecorders untouched;
			// startRecord rebinds the level listener to it.
			mRecorder = new Recorder() {
				@Override
				public void stop() {
					super.stop();
					state = STATE_COMPLETE;
				}
			};
			startRecord();
			if (state == STATE_RECORDING) {
				initTimeTask();
				mTimer.schedule(mTimerTask, 0, 1000);
			}
			break;
		// Only setState can reach this state; this branch starts recording without starting the
		// timer.
		case STATE_PLAYING: 
			startRecord();
			break;
			
		default:
			break;
		}
		updateView(this.state);
	}
	
	/**
	 * Starts the current recorder on a .3gpp file; success is judged by sampleFile, not by an
	 * exception.
	 */
	void startRecord(){
		mRecorder.startRecording(1, ".3gpp", mContext);
		// A recorder that could not start has no file, and the launcher is not marked recording.
		if (mRecorder.sampleFile() == null) {
			Utils.showTip(mContext.getString(R.string.error_sdcard_access), false);
			return;
		}
		//重新绑定，mRecorder可能已被重新实例化
		mRecorder.setOnMicStatusChangeListener(new Recorder.OnMicStatusChangeListener() {
			
			@Override
			public void onMicStatusChange(int ratio) {
				mIndicatorView.setCurrentScal(ratio);
				
			}
		});
		state  = STATE_RECORDING;
	}
	
	/**
	 * Delete all recording files in the cache path {@link CommonConstant#RECORDING_CACHE_PATH} 
	 */
	public static void clearCache(){
		// Only entries directly inside the cache directory are deleted; a subdirectory is removed
		// only if it is already empty.
		File cacheDir = new File(CommonConstant.RECORDING_CACHE_PATH);
		if (cacheDir.exists()) {
			for (File file : cacheDir.listFiles()) {
			   file.delete();
			}
		}
	}
}
