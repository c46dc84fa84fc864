package com.aldelin.sgcp.util.sound_recorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.file.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice clip from the microphone into the recording cache
 * ({@link CommonConstant#RECORDING_CACHE_PATH}) and plays it back. The platform's MediaRecorder
 * does the recording: the file gets the extension the caller asks for (".mp3"), and holds AAC
 * audio in an ADTS stream, which MediaPlayer and the usual players recognise by its content.
 * A recorder also stands for an attachment already on disk (setmRecordFile), for playback only.
 */
public class MP3Recorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final int SAMPLING_RATE = 16000;
    private static final int BIT_RATE = 32000;

    private File mRecordFile;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int error);
    }

    /**
     * Starts recording into a new file named after the current time, with the given extension.
     * The file exists from this call on.
     *
     * @throws IOException when the cache folder or the file can't be made, or the microphone
     *                     can't be opened; nothing is left recording then
     */
    public void start(String extension, Context context) throws IOException {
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
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(SAMPLING_RATE);
            recorder.setAudioEncodingBitRate(BIT_RATE);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            file.delete();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        mRecorder = recorder;
        mRecordFile = file;
    }

    /**
     * Ends recording (the file keeps what was recorded) and any playback. Safe to call at any
     * time.
     */
    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped right after starting: no audio was captured.
                Debug.Log(e);
            }
            mRecorder.release();
            mRecorder = null;
        }
        stopPlayback();
    }

    /**
     * Stops everything and deletes the recorded file.
     */
    public void delete() {
        stop();
        if (mRecordFile != null) {
            mRecordFile.delete();
        }
        mRecordFile = null;
    }

    public File getmRecordFile() {
        return mRecordFile;
    }

    public void setmRecordFile(File mRecordFile) {
        this.mRecordFile = mRecordFile;
    }

    /**
     * Plays the file from the start; a clip already playing starts over.
     */
    public void startPlayback() {
        stopPlayback();
        if (mRecordFile == null || !mRecordFile.exists()) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mRecordFile.getAbsolutePath());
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
