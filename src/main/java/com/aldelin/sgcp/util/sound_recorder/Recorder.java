package com.aldelin.sgcp.util.sound_recorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.file.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice clip from the microphone into the recording cache
 * ({@link CommonConstant#RECORDING_CACHE_PATH}) and plays it back. The platform's MediaRecorder
 * does the recording, in the output format the caller names (MediaRecorder.OutputFormat: 1 is
 * 3GPP with AMR narrow-band voice, AAC_ADTS holds AAC audio). While recording, the microphone
 * level is reported about five times a second on a 0..16 scale. A recorder also stands for a
 * clip already on disk (setSampleFile), for playback only.
 */
public class Recorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final int SAMPLING_RATE = 16000;
    private static final int BIT_RATE = 32000;
    private static final int MIC_INTERVAL_MS = 200;
    private static final int MIC_SCALE = 16;

    private File mSampleFile;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private OnMicStatusChangeListener mMicListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mMicPoll = new Runnable() {
        @Override
        public void run() {
            if (mRecorder == null) {
                return;
            }
            if (mMicListener != null) {
                int amplitude = 0;
                try {
                    amplitude = mRecorder.getMaxAmplitude();
                } catch (RuntimeException e) {
                    Debug.Log(e);
                }
                // 20*log10 of the amplitude (0..32767) is 0..90 dB; the scale is 16 steps of that.
                double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
                mMicListener.onMicStatusChange(Math.min(MIC_SCALE, (int) (db * MIC_SCALE / 90)));
            }
            mHandler.postDelayed(this, MIC_INTERVAL_MS);
        }
    };

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int error);
    }

    public interface OnMicStatusChangeListener {
        void onMicStatusChange(int ratio);
    }

    public void setOnMicStatusChangeListener(OnMicStatusChangeListener listener) {
        mMicListener = listener;
    }

    /**
     * Starts recording into a new file named after the current time, with the given extension;
     * a failure leaves nothing recording and no file.
     */
    public void startRecording(int outputFileFormat, String extension, Context context) {
        try {
            record(outputFileFormat, extension);
        } catch (IOException e) {
            Debug.Log(e);
            mSampleFile = null;
        }
    }

    /**
     * Starts recording into a new file named after the current time, with the given extension.
     * The file exists from this call on.
     *
     * @throws IOException when the cache folder or the file can't be made, or the microphone
     *                     can't be opened; nothing is left recording then
     */
    protected void record(int outputFileFormat, String extension) throws IOException {
        stop();
        File dir = new File(CommonConstant.RECORDING_CACHE_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = FileUtils.makeFileNameByTime();
        File file = new File(dir, name + extension);
        // The name has one-second resolution: a second clip within the same second gets a suffix.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + extension);
        }
        if (!file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(outputFileFormat);
            recorder.setAudioEncoder(outputFileFormat == MediaRecorder.OutputFormat.AAC_ADTS
                    ? MediaRecorder.AudioEncoder.AAC : MediaRecorder.AudioEncoder.AMR_NB);
            if (outputFileFormat == MediaRecorder.OutputFormat.AAC_ADTS) {
                recorder.setAudioSamplingRate(SAMPLING_RATE);
                recorder.setAudioEncodingBitRate(BIT_RATE);
            }
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            file.delete();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        mRecorder = recorder;
        mSampleFile = file;
        mHandler.postDelayed(mMicPoll, MIC_INTERVAL_MS);
    }

    /** Ends recording; the file keeps what was recorded. */
    public void stopRecording() {
        if (mRecorder != null) {
            mHandler.removeCallbacks(mMicPoll);
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped right after starting: no audio was captured.
                Debug.Log(e);
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /** Ends recording and any playback. Safe to call at any time. */
    public void stop() {
        stopRecording();
        stopPlayback();
    }

    /** Stops everything and deletes the recorded file. */
    public void delete() {
        stop();
        if (mSampleFile != null) {
            mSampleFile.delete();
        }
        mSampleFile = null;
    }

    public File sampleFile() {
        return mSampleFile;
    }

    public void setSampleFile(File sampleFile) {
        mSampleFile = sampleFile;
    }

    /** Plays the file from the start; a clip already playing starts over. */
    public void startPlayback() {
        stopPlayback();
        if (mSampleFile == null || !mSampleFile.exists()) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mSampleFile.getAbsolutePath());
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.prepare();
            player.start();
            mPlayer = player;
        } catch (IOException | RuntimeException e) {
            Debug.Log(e);
            player.release();
        }
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (RuntimeException e) {
                Debug.Log(e);
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlayback();
        return true;
    }
}
