package com.aldelin.sgcp.util.sound_recorder;

import android.content.Context;
import android.media.MediaRecorder;

import com.aldelin.sgcp.util.CommonConstant;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice clip from the microphone into the recording cache
 * ({@link CommonConstant#RECORDING_CACHE_PATH}) and plays it back, as {@link Recorder} does: the
 * file gets the extension the caller asks for (".mp3"), and holds AAC audio in an ADTS stream,
 * which MediaPlayer and the usual players recognise by its content.
 */
public class MP3Recorder extends Recorder {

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
        record(MediaRecorder.OutputFormat.AAC_ADTS, extension);
    }

    public File getmRecordFile() {
        return sampleFile();
    }

    public void setmRecordFile(File mRecordFile) {
        setSampleFile(mRecordFile);
    }
}
