/* Stand-in for the DKVideoPlayer library (com.dueeeke.videoplayer.player), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.dueeeke.videoplayer.player;

import android.view.Surface;

/** The playback engine a VideoView drives; AndroidMediaPlayer is the one over android.media.MediaPlayer. */
public abstract class AbstractPlayer {

    /** What the engine reports back to its VideoView. */
    public interface PlayerEventListener {
        void onPrepared();

        void onCompletion();

        void onError();
    }

    protected PlayerEventListener mPlayerEventListener;

    public void setPlayerEventListener(PlayerEventListener listener) {
        mPlayerEventListener = listener;
    }

    /** Sets the source and starts preparing; failures are reported through onError. */
    public abstract void prepareAsync(String url);

    public abstract void start();

    public abstract void pause();

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setLooping(boolean looping);

    public abstract void setVolume(float left, float right);

    public abstract void setSurface(Surface surface);
}
