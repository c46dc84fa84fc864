/*
 * Plays the video in a full-screen VideoView with a MediaController. Playback starts in onCreate,
 * pauses in onPause and is released in onDestroy. The completion and error listeners both end the
 * screen, so it never stays open on a finished or broken video.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Utils;

import java.io.File;

/**
 * Plays a local video attachment full screen with the standard play/pause controls. Extra
 * "path": the video file. The screen closes when the video ends or can't be played.
 */
public class PlayVideoActivity extends Activity {
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen window flag is set before setContentView, so the layout is drawn without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_video);
        mVideoView = (VideoView) findViewById(R.id.play_video_view);

        String path = getIntent().getStringExtra("path");
        // A null extra and a path to a missing file are treated alike: a tip is shown and no
        // player is set up.
        if (path == null || !new File(path).exists()) {
            Utils.showTip(R.string.video_not_found, false);
            finish();
            // finish() does not stop onCreate, so this return keeps the player setup below from
            // running on a closing screen.
            return;
        }
        MediaController controller = new MediaController(this);
        // Anchoring to the video view places the play/pause bar over the video.
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Utils.showTip(R.string.video_play_failed, false);
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own on top of the tip.
                return true;
            }
        });
        mVideoView.setVideoPath(path);
        mVideoView.requestFocus();
        // start() may be called before the file is prepared; VideoView begins playback once
        // preparation ends.
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only while playing leaves a video that is already paused or stopped untouched.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            // stopPlayback releases the media player, so no player outlives the screen.
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
