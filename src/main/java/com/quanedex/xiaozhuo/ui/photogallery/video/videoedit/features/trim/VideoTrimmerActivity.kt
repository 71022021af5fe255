package com.quanedex.xiaozhuo.ui.photogallery.video.videoedit.features.trim

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import androidx.lifecycle.LifecycleObserver

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.TimeUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.photogallery.video.VideoGalleryActivity

import java.io.File

/**
 * Cuts the chosen video to at most VideoTrimmerUtil.MAX_SHOOT_DURATION: the seek bar picks where
 * the clip starts, and "finish" returns the clip's path under VideoGalleryActivity.EXTRA_PATH to
 * the screen that called [call]. A video shorter than MIN_SHOOT_DURATION cannot be used.
 */
class VideoTrimmerActivity : BaseActivity() {

    companion object {
        private const val VIDEO_PATH_KEY = "video_path_key"
        /** VideoGalleryActivity reads the result under this request code */
        const val VIDEO_TRIM_REQUEST_CODE = 1

        fun call(from: Activity, videoPath: String) {
            from.startActivityForResult(
                Intent(from, VideoTrimmerActivity::class.java).putExtra(VIDEO_PATH_KEY, videoPath),
                VIDEO_TRIM_REQUEST_CODE
            )
        }
    }

    private lateinit var path: String
    private var duration = 0L
    private var startMs = 0L
    private val handler = Handler()

    override fun getViewPage(): Int {
        return R.layout.activity_video_trimmer
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    override fun initPage() {
        path = intent.getStringExtra(VIDEO_PATH_KEY) ?: return finish()
        val videoView = findViewById<VideoView>(R.id.video_trimmer_view)
        val seekBar = findViewById<SeekBar>(R.id.sb_trimmer_start)
        videoView.setVideoPath(path)
        videoView.setOnPreparedListener { player: MediaPlayer ->
            player.isLooping = true
            duration = player.duration.toLong()
            // The start can move as far as the last clip of full length fits.
            seekBar.max = Math.max(0L, duration - clipLength()).toInt()
            showRange()
            videoView.start()
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                startMs = progress.toLong()
                showRange()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                videoView.seekTo(startMs.toInt())
                videoView.start()
            }
        })
        findViewById<TextView>(R.id.tv_trimmer_cancel).clickDelay {
            finish()
        }
        findViewById<TextView>(R.id.tv_trimmer_finish).clickDelay {
            if (duration < VideoTrimmerUtil.MIN_SHOOT_DURATION) {
                showToast("视频不能短于${VideoTrimmerUtil.MIN_SHOOT_DURATION / 1000}秒")
                return@clickDelay
            }
            // A video that already fits is returned as it is.
            if (startMs == 0L && duration <= VideoTrimmerUtil.MAX_SHOOT_DURATION) {
                finishWith(path)
                return@clickDelay
            }
            videoView.pause()
            showLoadingDialog()
            val out = File(cacheDir, "trim_${System.currentTimeMillis()}.mp4").absolutePath
            Thread(Runnable {
                val done = try {
                    VideoTrimmerUtil.trim(path, out, startMs, startMs + clipLength())
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
                handler.post {
                    if (isDestroyed) return@post
                    dismissLoadingDialog()
                    if (done) finishWith(out) else showToast("视频裁剪失败")
                }
            }).start()
        }
    }

    private fun clipLength(): Long = Math.min(duration, VideoTrimmerUtil.MAX_SHOOT_DURATION)

    private fun showRange() {
        findViewById<TextView>(R.id.tv_trimmer_range).text =
            TimeUtil.msecToTime(startMs.toInt()) + " - " + TimeUtil.msecToTime((startMs + clipLength()).toInt())
    }

    private fun finishWith(videoPath: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra(VideoGalleryActivity.EXTRA_PATH, videoPath))
        finish()
    }
}
