/*
 * Follows the publish screen from the feed's add button, through the photo and video galleries, to
 * the server's post store. release signs in, grants storage and camera permissions, and shows the
 * list fragment in Main2Activity. It then opens the publish screen from the add button and waits
 * for the toolbar title as the sign that the screen is ready. Results from the gallery and the
 * trimmer travel back with Posts.deliver, one screen at a time in reverse order of opening. Each
 * publish test compares the server's post ids before and after to find the one new post.
 */
package com.quanedex.xiaozhuo.posts

import android.Manifest
import android.media.MediaPlayer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import com.quanedex.framework.scheme.SchemeUtil
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationListFragment
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.InspirationDetailActivity
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.InspirationReleaseActivity
import com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease.VideoPreviewActivity
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.ui.photogallery.PhotoGalleryActivity
import com.quanedex.xiaozhuo.ui.photogallery.video.VideoGalleryActivity
import com.quanedex.xiaozhuo.ui.photogallery.video.videoedit.features.trim.VideoTrimmerActivity
import com.quanedex.xiaozhuo.utils.widget.video.controller.VodControlView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** InspirationReleaseActivity: photos or a video from the gallery, uploaded to the stand-in's file store, published */
@RunWith(RobolectricTestRunner::class)
class ReleaseTest {
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    /**
     * Returns main as well, so a test can check that the feed reloads after publishing.
     */
    private fun release(): Pair<Main2Activity, InspirationReleaseActivity> {
        AppTest.signIn("13800000021")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val main = AppTest.open(Main2Activity::class.java)
        main.showFragment(InspirationListFragment(), main.supportFragmentManager)
        runFor(1_500)
        main.findViewById<View>(R.id.iv_inspiration_add).performClick()
        val release = Posts.openStarted(main, InspirationReleaseActivity::class.java)
        runUntil { release.findViewById<TextView>(R.id.tv_common_toolbar_title).text == "发布灵感" }
        return main to release
    }

    @Test
    fun publishesPhotosPickedFromTheGallery() {
        // Two landscape PNGs, 400 and 500 px wide and both 300 high.
        Posts.media("a.png" to 0, "b.png" to 0)
        val (main, release) = release()
        // The text field stays hidden until media has been picked.
        assertFalse(release.findViewById<View>(R.id.et_inspiration_release).isShown)
        release.findViewById<View>(R.id.iv_inspiration_release_img).performClick()
        val gallery = Posts.openStarted(release, PhotoGalleryActivity::class.java)
        val grid = gallery.findViewById<RecyclerView>(R.id.rv_gallery_pic)
        runUntil { grid.adapter?.itemCount == 2 }
        for (i in 0..1) {
            Posts.row(grid, i).findViewById<View>(R.id.fl_image_item_check).performClick()
            // The run after each check lets the gallery update its main view before the next tap.
            runFor(1_000)
        }
        // the landscape photo shown is cropped square, or 4:3 once the mode is changed
        val shown = gallery.findViewById<View>(R.id.iv_photo_gallery_main)
        // The height in the square mode, which the 4:3 mode cuts to three quarters: a square of
        // 1000 would become 750.
        val square = shown.layoutParams.height
        gallery.findViewById<View>(R.id.iv_photo_gallery_change_mode).performClick()
        runFor(1_000)
        assertEquals((square * .75f).toInt(), shown.layoutParams.height)
        gallery.findViewById<View>(R.id.tv_photo_gallery_finish).performClick()
        assertTrue(gallery.isFinishing)
        // Finishing sets the gallery's result, and deliver passes the picked paths to the publish
        // screen.
        Posts.deliver(gallery, release)
        // the picked photos and the text field replace the two pick buttons
        assertTrue(release.findViewById<View>(R.id.fl_inspiration_container).isShown && release.findViewById<View>(R.id.et_inspiration_release).isShown)
        assertFalse(release.findViewById<View>(R.id.iv_inspiration_release_img).isShown)
        release.findViewById<EditText>(R.id.et_inspiration_release).setText("窗外的光")
        val before = AppTest.server.state().posts.postIds()
        release.findViewById<View>(R.id.tv_common_toolbar_function).performClick()
        // Uploading both pictures and publishing may take long, so the wait allows 20 seconds.
        runUntil(20_000) { release.isFinishing }
        assertTrue(Posts.toasted("发布成功"))
        // The set difference holds the new post's id, and single() requires exactly one.
        val id = (AppTest.server.state().posts.postIds() - before).single()
        val post = AppTest.server.state().posts.feedItem(id, null)!!
        assertEquals("窗外的光", post["description"])
        // both pictures, each under its own key
        assertEquals(2, (post["item_list"] as List<*>).map { ((it as Map<*, *>)["image_info"] as Map<*, *>)["image_original"] }.toSet().size)
        // the feed reloads and shows it first
        runUntil { AppTest.texts(main.window.decorView).contains("窗外的光") }
    }

    @Test
    fun publishesAVideoPickedFromTheVideoGalleryAndTheDetailPlaysIt() {
        // The clip's row carries a 5000 ms duration, which the grid shows as 00:00:05.
        val (clip) = Posts.media("clip.mp4" to 5_000)
        // Every data source given to a player reports 5 s, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5_000, 0) }
        val (_, release) = release()
        release.findViewById<View>(R.id.iv_inspiration_release_video).performClick()
        val gallery = Posts.openStarted(release, VideoGalleryActivity::class.java)
        val grid = gallery.findViewById<RecyclerView>(R.id.rv_gallery_pic)
        runUntil { grid.adapter?.itemCount == 1 }
        assertEquals("00:00:05", Posts.row(grid, 0).findViewById<TextView>(R.id.tv_image_item_time).text)
        Posts.row(grid, 0).performClick()
        val trimmer = Posts.openStarted(gallery, VideoTrimmerActivity::class.java)
        // A player prepared on the clip is handed to the trimmer's VideoView listener, as if the
        // view had prepared it.
        val player = MediaPlayer().apply { setDataSource(clip.path); prepare() }
        shadowOf(trimmer.findViewById<VideoView>(R.id.video_trimmer_view)).onPreparedListener.onPrepared(player)
        trimmer.findViewById<View>(R.id.tv_trimmer_finish).performClick()
        // Results go back in order: trimmer to gallery, then gallery to the publish screen.
        Posts.deliver(trimmer, gallery)
        Posts.deliver(gallery, release)
        runUntil { release.findViewById<View>(R.id.iv_inspiration_release_video_preview).visibility == View.VISIBLE }
        release.findViewById<View>(R.id.iv_inspiration_release_video_preview).performClick()
        val preview = Posts.openStarted(release, VideoPreviewActivity::class.java)
        // The preview plays the picked clip's own path.
        assertEquals(clip.path, shadowOf(preview.findViewById<VideoView>(R.id.video_view)).videoPath)
        release.findViewById<EditText>(R.id.et_inspiration_release).setText("傍晚的河")
        val before = AppTest.server.state().posts.postIds()
        release.findViewById<View>(R.id.tv_common_toolbar_function).performClick()
        // A video publish closes the screen at once while the upload goes on, so the test waits on
        // the server's post count instead.
        assertTrue(release.isFinishing)
        runUntil(20_000) { AppTest.server.state().posts.postIds().size > before.size }
        val id = (AppTest.server.state().posts.postIds() - before).single()
        val item = (AppTest.server.state().posts.feedItem(id, null)!!["item_list"] as List<*>).single() as Map<*, *>
        // The post's single item has item_type 2, the type this test expects for the video.
        assertEquals(2, item["item_type"])
        // its detail plays the uploaded video in the page's player
        SchemeUtil.openWebViewOrScheme(release, AppTest.server.state().posts.feedItem(id, null)!!["detail_link"] as String)
        val detail = Posts.openStarted(release, InspirationDetailActivity::class.java)
        // The player view has a parent once the detail has loaded and placed it.
        runUntil { detail.mDKVideoView?.parent != null }
        assertTrue(detail.mDKVideoView!!.isPlaying)
        assertEquals(R.id.fl_ins_detail_player_container, (detail.mDKVideoView!!.parent as View).id)
        // the controller's bottom bar pauses it and plays it on
        val bar = (0 until detail.mController.childCount).map { detail.mController.getChildAt(it) }.filterIsInstance<VodControlView>().single()
        bar.getChildAt(0).performClick()
        assertFalse(detail.mDKVideoView!!.isPlaying)
        bar.getChildAt(0).performClick()
        assertTrue(detail.mDKVideoView!!.isPlaying)
    }

    @Test
    fun publishingNeedsTextAndAPictureAndTheGalleryKeepsItsLimits() {
        // Four photos, one more than the gallery's limit of three.
        Posts.media("c.png" to 0, "d.png" to 0, "e.png" to 0, "f.png" to 0)
        val (_, release) = release()
        val publish = release.findViewById<TextView>(R.id.tv_common_toolbar_function)
        // Publishing is disabled without text, yet the click is still handled and toasts what is
        // missing.
        assertFalse(publish.isEnabled)
        publish.performClick()
        assertTrue(Posts.toasted("请填写此刻的想法"))
        release.findViewById<EditText>(R.id.et_inspiration_release).setText("只有文字")
        // The button was clicked moments ago, so clickAgain waits past the app's repeat-click
        // window.
        Posts.clickAgain(publish)
        assertTrue(Posts.toasted("请上传图片或者视频"))
        // the gallery takes three pictures at most, and finishing needs one
        release.findViewById<View>(R.id.iv_inspiration_release_img).performClick()
        val gallery = Posts.openStarted(release, PhotoGalleryActivity::class.java)
        val grid = gallery.findViewById<RecyclerView>(R.id.rv_gallery_pic)
        runUntil { grid.adapter?.itemCount == 4 }
        // Finishing with no photo checked only toasts, and the gallery stays open.
        gallery.findViewById<View>(R.id.tv_photo_gallery_finish).performClick()
        assertTrue(Posts.toasted("请选择一张照片"))
        for (i in 0..3) {
            Posts.row(grid, i).findViewById<View>(R.id.fl_image_item_check).performClick()
            runFor(300)
        }
        // Checking the fourth photo is refused with the limit toast.
        assertTrue(Posts.toasted("最多3张图"))
        assertFalse(gallery.isFinishing)
    }
}
