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
    public View getView() {
        return this;
    }
}
