/*
 * Plays the video whose path arrives in an Intent extra, under a toolbar whose back button closes
 * the screen. Callers launch it through open, which stores the path under EXTRA_PATH; initPage
 * later reads that same key and hands the path to the VideoView.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease

import android.content.Context
import android.content.Intent
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.xiaozhuo.R

class VideoPreviewActivity : BaseActivity() {
    companion object {
        private const val EXTRA_PATH = "video_path"
        fun open(context: Context, path: String) {
            val intent = Intent(context, VideoPreviewActivity::class.java)
            intent.putExtra(EXTRA_PATH, path)
            context.startActivity(intent)
        }
    }

    override fun initPage() {
        //标题外观初始化
        findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<Toolbar>(R.id.common_toolbar).navigationIcon = BitmapUtil.getNavigationIcon(this)
        findViewById<TextView>(R.id.tv_common_toolbar_title).text = getString(R.string.preview)

        //视频加载
        val path = intent.getStringExtra(EXTRA_PATH)
        // A missing or empty extra skips playback, so the VideoView stays idle while the toolbar
        // still works.
        if (!path.isNullOrEmpty()) {
            findViewById<VideoView>(R.id.video_view).setVideoPath(path)
            findViewById<VideoView>(R.id.video_view).start()
        }
    }

    /**
     * Returning null supplies no lifecycle observer for this screen.
     */
    override fun getLifecycleObserver(): LifecycleObserver? = null

    override fun getViewPage(): Int = R.layout.activity_video_preview
}
