package com.quanedex.xiaozhuo.utils.widget.video.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dueeeke.videoplayer.player.VideoView;

/**
 * Shown over the video when it has played to the end; tapping its replay icon plays it again.
 */
public class CompleteView extends FrameLayout implements IControlComponent {
    private StandardVideoController mController;

    public CompleteView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setVisibility(GONE);
        setClickable(true);
        ImageView replay = new ImageView(context);
        replay.setImageResource(android.R.drawable.ic_menu_rotate);
        replay.setColorFilter(Color.WHITE);
        replay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoView<?> videoView = mController == null ? null : mController.getVideoView();
                if (videoView != null) videoView.start();
            }
        });
        addView(replay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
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
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            bringToFront();
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
