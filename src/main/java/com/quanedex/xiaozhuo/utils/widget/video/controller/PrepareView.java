package com.quanedex.xiaozhuo.utils.widget.video.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dueeeke.videoplayer.player.VideoView;
import com.quanedex.xiaozhuo.R;

/**
 * What a video shows before it plays: the cover (the ImageView R.id.thumb) with a play icon, and a
 * loading spinner while the video prepares. It hides once playback has begun and comes back when
 * the player returns to idle.
 */
public class PrepareView extends FrameLayout implements IControlComponent {
    private final ImageView mThumb;
    private final ImageView mStartPlay;
    private final ProgressBar mLoading;

    public PrepareView(Context context) {
        this(context, null);
    }

    public PrepareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrepareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumb = new ImageView(context);
        mThumb.setId(R.id.thumb);
        mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStartPlay = new ImageView(context);
        mStartPlay.setImageResource(android.R.drawable.ic_media_play);
        addView(mStartPlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mLoading = new ProgressBar(context);
        mLoading.setVisibility(GONE);
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_PREPARING:
                bringToFront();
                setVisibility(VISIBLE);
                mStartPlay.setVisibility(GONE);
                mLoading.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_IDLE:
                setVisibility(VISIBLE);
                bringToFront();
                mLoading.setVisibility(GONE);
                mStartPlay.setVisibility(VISIBLE);
                mThumb.setVisibility(VISIBLE);
                break;
            default:
                setVisibility(GONE);
                break;
        }
    }
}
