package com.quanedex.xiaozhuo.utils.widget.video.controller;

import android.view.View;

/**
 * A part of the player UI that StandardVideoController keeps informed: the play state (VideoView
 * STATE_*), whether the controls are showing, and the playback progress. A part ignores what it
 * does not override.
 */
public interface IControlComponent {

    default void attach(StandardVideoController controller) {
    }

    View getView();

    default void onVisibilityChanged(boolean isVisible) {
    }

    default void onPlayStateChanged(int playState) {
    }

    default void setProgress(int duration, int position) {
    }
}
