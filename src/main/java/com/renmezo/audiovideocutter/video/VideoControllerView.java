/*
 * Builds a row of start-time text, play button and end-time text in code, and plays the bound
 * video only between startTime and endTime. Pressing play seeks to the start, starts the video and
 * posts endChecker every 100 ms until the end time is reached or playback stops. The button label
 * follows the playing state. setViewVideoView must be called before the button is pressed, since
 * togglePlay and endChecker use the video view without null checks.
 */
package com.renmezo.audiovideocutter.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Play/pause control over the video that plays the range from the start to the end time, and
 * shows those times.
 */
public class VideoControllerView extends LinearLayout {

    private static final int POLL_MS = 100;

    private final Button playButton;
    private final TextView startText;
    private final TextView endText;
    private MyVideoView_Old videoView;
    private int startTime;
    private int endTime;

    // Pauses once the end time is reached; stops polling when playback stopped otherwise.
    private final Runnable endChecker = new Runnable() {
        @Override
        public void run() {
            // If playback stopped some other way, only the label is refreshed and polling ends.
            if (!videoView.isPlaying()) {
                updatePausePlay();
            } else if (videoView.getCurrentPosition() >= endTime) {
                videoView.pause();
                updatePausePlay();
            } else {
                postDelayed(this, POLL_MS);
            }
        }
    };

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        startText = new TextView(context);
        playButton = new Button(context);
        endText = new TextView(context);
        addView(startText);
        addView(playButton);
        addView(endText);
        playButton.setOnClickListener(v -> togglePlay());
        setStartTime(0);
        setEndTime(0);
        // The video view is still null here, so the label reads "Play".
        updatePausePlay();
    }

    public void setViewVideoView(MyVideoView_Old videoView) {
        this.videoView = videoView;
    }

    public void updatePausePlay() {
        playButton.setText(videoView != null && videoView.isPlaying() ? "Pause" : "Play");
    }

    public void setStartTime(int ms) {
        startTime = ms;
        startText.setText(format(ms));
    }

    public void setEndTime(int ms) {
        endTime = ms;
        endText.setText(format(ms));
    }

    private void togglePlay() {
        // A pending check is removed first, so two poll loops never run at once.
        removeCallbacks(endChecker);
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            // Each play starts over from startTime; it does not resume where it paused.
            videoView.seekTo(startTime);
            videoView.start();
            postDelayed(endChecker, POLL_MS);
        }
        updatePausePlay();
    }

    /**
     * For example, 65000 ms gives "01:05".
     */
    private static String format(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
