/* Stand-in for the DKVideoPlayer library (com.dueeeke.videoplayer.player), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

/** AbstractPlayer over android.media.MediaPlayer. */
public class AndroidMediaPlayer extends AbstractPlayer {
    private final Context context;
    private MediaPlayer player;

    public AndroidMediaPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void prepareAsync(String url) {
        release();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mPlayerEventListener != null) mPlayerEventListener.onPrepared();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mPlayerEventListener != null) mPlayerEventListener.onCompletion();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mPlayerEventListener != null) mPlayerEventListener.onError();
                return true;
            }
        });
        try {
            player.setDataSource(context, Uri.parse(url));
            player.prepareAsync();
        } catch (Exception e) {
            if (mPlayerEventListener != null) mPlayerEventListener.onError();
        }
    }

    @Override
    public void start() {
        if (player != null) player.start();
    }

    @Override
    public void pause() {
        if (player != null) player.pause();
    }

    @Override
    public void release() {
        if (player != null) {
            MediaPlayer p = player;
            player = null;
            p.setOnPreparedListener(null);
            p.setOnCompletionListener(null);
            p.setOnErrorListener(null);
            p.release();
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            return player == null ? 0 : player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return player == null ? 0 : player.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (player != null) player.setLooping(looping);
    }

    @Override
    public void setVolume(float left, float right) {
        if (player != null) player.setVolume(left, right);
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) player.setSurface(surface);
    }
}
