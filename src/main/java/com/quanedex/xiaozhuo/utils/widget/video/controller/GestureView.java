package com.quanedex.xiaozhuo.utils.widget.video.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The overlay for slide gestures (volume, brightness, seeking), which work only in full screen.
 * This player has no full screen mode, so the overlay stays hidden.
 */
public class GestureView extends FrameLayout implements IControlComponent {

    public GestureView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    @Override
    public void attach(StandardVideoController controller) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }
}
