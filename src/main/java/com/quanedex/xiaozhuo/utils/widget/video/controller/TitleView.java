package com.quanedex.xiaozhuo.utils.widget.video.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The title bar of the player, which shows only in full screen. This player has no full screen
 * mode (VideoView never reports a player state change), so the bar stays hidden.
 */
public class TitleView extends FrameLayout implements IControlComponent {

    public TitleView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    @Override
    public View getView() {
        return this;
    }
}
