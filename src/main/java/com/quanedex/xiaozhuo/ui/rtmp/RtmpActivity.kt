/*
 * Plays a stream from an address the user types in. Each button click reads the text field, sets
 * that text as the VideoView's URL and starts playback. The player is released when the activity
 * is destroyed.
 */
package com.quanedex.xiaozhuo.ui.rtmp

import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.LifecycleObserver
import com.dueeeke.videoplayer.player.VideoView
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R

class RtmpActivity : BaseActivity() {
    override fun initPage() {
        isFullScreen = false
        val button = findViewById<Button>(R.id.btn_rtmp)
        button.clickDelay {
            this@RtmpActivity.findViewById<VideoView<*>>(R.id.plvv_rtmp).setUrl(this@RtmpActivity.findViewById<EditText>(R.id.et_rtmp).text.toString())
            this@RtmpActivity.findViewById<VideoView<*>>(R.id.plvv_rtmp).start()
        }
    }

    /**
     * No lifecycle observer is attached for this screen.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    override fun getViewPage(): Int {
        return R.layout.rtmp_activity
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoView<*>>(R.id.plvv_rtmp).release()
    }
}
