package com.quanedex.xiaozhuo.utils.widget.video.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;

/**
 * Shown over the video when playback fails; its retry button starts the video again.
 */
public class ErrorView extends LinearLayout implements IControlComponent {
    private StandardVideoController mController;

    public ErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        setVisibility(GONE);
        setClickable(true);
        TextView message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setText("视频播放异常");
        addView(message);
        TextView retry = new TextView(context);
        retry.setTextColor(Color.WHITE);
        retry.setGravity(Gravity.CENTER);
        retry.setPadding(40, 20, 40, 20);
        retry.setText("点此重试");
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                VideoView<?> videoView = mController == null ? null : mController.getVideoView();
                if (videoView != null) videoView.start();
            }
        });
        addView(retry);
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
        if (playState == VideoView.STATE_ERROR) {
            bringToFront();
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
