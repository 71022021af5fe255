package com.quanedex.xiaozhuo.utils.widget.video.controller;

import android.view.View;

/**
 * A part of the player UI that StandardVideoController keeps informed: the play state (VideoView
 * STATE_*), whether the controls are showing, and the playback progress.
 */
public interface IControlComponent {

    void attach(StandardVideoController controller);

    View getView();

    void onVisibilityChanged(boolean isVisible);

    void onPlayStateChanged(int playState);

    void setProgress(int duration, int position);
}
