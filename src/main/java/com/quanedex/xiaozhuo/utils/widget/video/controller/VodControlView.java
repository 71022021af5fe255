/*
 * A bottom control bar for on-demand video, built entirely in code: a play/pause button, the
 * elapsed time, a horizontal progress bar and the total time. The bar is shown only when the
 * controller reports the controls visible and the last play state is playing or paused. The
 * controller reaches it in three ways: attach gives it the controller, onPlayStateChanged swaps
 * the icon, resets the bar and starts the controller's progress reports, and setProgress then
 * writes position and duration into the bar and both labels.
 */
package com.quanedex.xiaozhuo.utils.widget.video.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;

import java.util.Locale;

/**
 * The bottom bar of an on-demand video: play/pause, the elapsed time, a progress bar and the
 * total time. It shows while the controls show, during playback or pause, and starts the
 * controller's progress reports when playback starts.
 */
public class VodControlView extends LinearLayout implements IControlComponent {
    /**
     * Set only by attach; until then it is null, and both the button click and the progress start
     * do nothing.
     */
    private StandardVideoController mController;
    private final ImageView mPlayButton;
    private final TextView mCurrTime;
    private final TextView mTotalTime;
    private final ProgressBar mProgress;
    /**
     * Saved by onPlayStateChanged so that onVisibilityChanged, which gets no state of its own, can
     * tell whether the bar may show.
     */
    private int mPlayState = VideoView.STATE_IDLE;

    public VodControlView(Context context) {
        super(context);
        // Uses FrameLayout parameters with bottom gravity, so the bar expects a FrameLayout parent
        // and sits full width along its bottom edge, as tall as its tallest child.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // ARGB with alpha 0x80, so this is a half-transparent black behind the controls.
        setBackgroundColor(0x80000000);
        // Starts hidden, and stays hidden until onVisibilityChanged arrives in a playing or paused
        // state.
        setVisibility(GONE);
        mPlayButton = new ImageView(context);
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller decides between play and pause; the icon changes later, when the
                // resulting state comes back through onPlayStateChanged.
                if (mController != null) mController.togglePlay();
            }
        });
        addView(mPlayButton);
        mCurrTime = new TextView(context);
        mCurrTime.setTextColor(Color.WHITE);
        mCurrTime.setText(stringForTime(0));
        addView(mCurrTime);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Width 0 with weight 1 gives the progress bar all the width left over after the button
        // and the two time labels.
        LayoutParams progressParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        progressParams.leftMargin = 20;
        progressParams.rightMargin = 20;
        addView(mProgress, progressParams);
        mTotalTime = new TextView(context);
        mTotalTime.setTextColor(Color.WHITE);
        mTotalTime.setText(stringForTime(0));
        addView(mTotalTime);
    }

    @Override
    public void attach(StandardVideoController controller) {
        mController = controller;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // For example, if the controls are shown while the state is still STATE_IDLE, the bar
        // stays GONE.
        boolean canShow = mPlayState == VideoView.STATE_PLAYING || mPlayState == VideoView.STATE_PAUSED;
        setVisibility(isVisible && canShow ? VISIBLE : GONE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Stored before the switch so that any later visibility change uses the new state.
        mPlayState = playState;
        switch (playState) {
            case VideoView.STATE_PLAYING:
                mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
                // Progress reports are started again on every move to playing, including a resume
                // after pause; the controller then feeds setProgress.
                if (mController != null) mController.startProgress();
                break;
            case VideoView.STATE_PAUSED:
                mPlayButton.setImageResource(android.R.drawable.ic_media_play);
                break;
            // Every other state, STATE_IDLE included, hides the bar and resets the icon, the bar
            // and the elapsed time; the total-time label keeps its last value.
            default:
                setVisibility(GONE);
                mPlayButton.setImageResource(android.R.drawable.ic_media_play);
                mProgress.setProgress(0);
                mCurrTime.setText(stringForTime(0));
                break;
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        // A zero or negative duration leaves the bar's max and progress as they were, but the
        // labels are still written, so a duration of 0 shows "0:00".
        if (duration > 0) {
            mProgress.setMax(duration);
            mProgress.setProgress(position);
        }
        mTotalTime.setText(stringForTime(duration));
        mCurrTime.setText(stringForTime(position));
    }

    /** ms as m:ss, for example 83000 gives "1:23". */
    private static String stringForTime(int timeMs) {
        // Integer division drops the milliseconds, so 83999 also gives "1:23". Minutes are not
        // capped at 60: 3723000 gives "62:03".
        int totalSeconds = timeMs / 1000;
        return String.format(Locale.getDefault(), "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
