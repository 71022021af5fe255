/*
 * registerReceiver registers a receiver for the volume-change broadcast on the given context and
 * keeps it so unregisterReceiver can remove it. Between those two calls, each broadcast for the
 * music stream reads the current music volume from AudioManager and passes it to the listener
 * given to setVolumeChangeListener, if one is set.
 */
package com.quanedex.xiaozhuo.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

/**
 * Tells its listener the music volume whenever the system's music volume changes, while registered.
 */
class VolumeChangeObserver(private val context: Context) {

    interface VolumeChangeListener {
        fun onVolumeChanged(volume: Int)
    }

    private var listener: VolumeChangeListener? = null
    private var receiver: BroadcastReceiver? = null
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun setVolumeChangeListener(listener: VolumeChangeListener) {
        this.listener = listener
    }

    fun registerReceiver() {
        val r = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Broadcasts for other streams, or without the stream extra (read as -1), are
                // ignored.
                if (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                    listener?.onVolumeChanged(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                }
            }
        }
        context.registerReceiver(r, IntentFilter(VOLUME_CHANGED_ACTION))
        receiver = r
    }

    fun unregisterReceiver() {
        receiver?.let { context.unregisterReceiver(it) }
        // Clearing the field makes a second unregister call do nothing instead of unregistering
        // the same receiver again.
        receiver = null
    }

    companion object {
        private const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
        private const val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"
    }
}
