/* Stand-in for the DKVideoPlayer library (com.dueeeke.videoplayer.player), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout that plays one URL through an AbstractPlayer (by default AndroidMediaPlayer) on a
 * TextureView, keeps its play state (STATE_*) and reports every change to its OnStateChangeListener
 * and to its controller when that implements OnStateChangeListener. The controller set with
 * setVideoController is added on top of the video.
 */
public class VideoView<P extends AbstractPlayer> extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Play state (STATE_*) changes, and player state (normal / full screen) changes: this player
     * has no full screen mode, so onPlayerStateChanged is never called.
     */
    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    /** OnStateChangeListener with empty methods, to override only what is needed. */
    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
        }
    }

    protected P mMediaPlayer;
    private String url;
    private int currentPlayState = STATE_IDLE;
    private boolean looping;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private boolean enableAudioFocus = true;
    private boolean pauseWhenPrepared;
    private OnStateChangeListener stateChangeListener;
    private View controller;
    private final TextureView textureView;
    private Surface surface;
    private final AudioManager.OnAudioFocusChangeListener focusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                            || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        pause();
                    }
                }
            };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (mMediaPlayer != null) mMediaPlayer.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
                if (surface != null) surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** The engine for the next playback; override to use another AbstractPlayer. */
    @SuppressWarnings("unchecked")
    protected P createPlayer() {
        return (P) new AndroidMediaPlayer(getContext());
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Starts the set URL from the idle, error or completed state; otherwise continues playback. */
    public void start() {
        switch (currentPlayState) {
            case STATE_IDLE:
            case STATE_ERROR:
            case STATE_PLAYBACK_COMPLETED:
                if (url == null || url.isEmpty()) return;
                releasePlayer();
                audioFocus(true);
                pauseWhenPrepared = false;
                mMediaPlayer = createPlayer();
                mMediaPlayer.setPlayerEventListener(playerEvents);
                setPlayState(STATE_PREPARING);
                mMediaPlayer.prepareAsync(url);
                break;
            case STATE_PAUSED:
            case STATE_PREPARED:
                resume();
                break;
            default:
                break;
        }
    }

    public void pause() {
        if (mMediaPlayer == null) return;
        if (currentPlayState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        } else if (currentPlayState == STATE_PREPARING) {
            pauseWhenPrepared = true;
        }
    }

    public void resume() {
        if (mMediaPlayer != null && (currentPlayState == STATE_PAUSED || currentPlayState == STATE_PREPARED)) {
            audioFocus(true);
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    /** Stops and frees the player; the view goes back to STATE_IDLE. */
    public void release() {
        if (currentPlayState == STATE_IDLE && mMediaPlayer == null) return;
        releasePlayer();
        audioFocus(false);
        setPlayState(STATE_IDLE);
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayerEventListener(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private boolean isInPlaybackState() {
        return currentPlayState == STATE_PREPARED || currentPlayState == STATE_PLAYING
                || currentPlayState == STATE_PAUSED || currentPlayState == STATE_PLAYBACK_COMPLETED;
    }

    public int getCurrentPlayState() {
        return currentPlayState;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mMediaPlayer != null && isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mMediaPlayer != null && isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mMediaPlayer != null) mMediaPlayer.setLooping(looping);
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (mMediaPlayer != null) mMediaPlayer.setVolume(left, right);
    }

    /** Whether playback takes the audio focus (and pauses when another app takes it). */
    public void setEnableAudioFocus(boolean enable) {
        enableAudioFocus = enable;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListener = listener;
    }

    /** Puts the controller view over the video (replacing the previous one). */
    public void setVideoController(View controller) {
        if (this.controller != null) removeView(this.controller);
        this.controller = controller;
        if (controller != null) {
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Back handling for full screen; this player has no full screen mode, so nothing is consumed. */
    public boolean onBackPressed() {
        return false;
    }

    protected void setPlayState(int playState) {
        currentPlayState = playState;
        if (controller instanceof OnStateChangeListener) {
            ((OnStateChangeListener) controller).onPlayStateChanged(playState);
        }
        if (stateChangeListener != null) stateChangeListener.onPlayStateChanged(playState);
    }

    private void audioFocus(boolean gain) {
        if (!enableAudioFocus) return;
        Context app = getContext().getApplicationContext();
        AudioManager audioManager = (AudioManager) (app != null ? app : getContext())
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return;
        if (gain) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    private final AbstractPlayer.PlayerEventListener playerEvents = new AbstractPlayer.PlayerEventListener() {
        @Override
        public void onPrepared() {
            if (mMediaPlayer == null) return;
            mMediaPlayer.setLooping(looping);
            mMediaPlayer.setVolume(leftVolume, rightVolume);
            if (surface != null) mMediaPlayer.setSurface(surface);
            setPlayState(STATE_PREPARED);
            if (mMediaPlayer == null || currentPlayState != STATE_PREPARED) return; // released or resumed meanwhile
            if (pauseWhenPrepared) {
                pauseWhenPrepared = false;
                setPlayState(STATE_PAUSED);
            } else {
                mMediaPlayer.start();
                setPlayState(STATE_PLAYING);
            }
        }

        @Override
        public void onCompletion() {
            setPlayState(STATE_PLAYBACK_COMPLETED);
        }

        @Override
        public void onError() {
            setPlayState(STATE_ERROR);
        }
    };
}
