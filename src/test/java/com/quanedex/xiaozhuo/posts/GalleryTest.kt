package com.quanedex.xiaozhuo.posts

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.ui.photogallery.CameraFragment
import com.quanedex.xiaozhuo.ui.photogallery.PhotoGalleryActivity
import com.quanedex.xiaozhuo.ui.photogallery.PhotoJustGalleryActivity
import com.quanedex.xiaozhuo.ui.photogallery.PhotoPreviewActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The gallery screens over the device's MediaStore: the one-photo picker, and the camera tab (no camera here) with its preview */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    @Test
    fun onePhotoPickerReturnsTheTappedPhoto() {
        val files = Posts.media("g.png" to 0, "h.png" to 0)
        val main = AppTest.open(Main2Activity::class.java)
        // as the chat, QR code and membership screens ask for a photo
        main.startActivityForResult(Intent(main, PhotoJustGalleryActivity::class.java), 7)
        val picker = Posts.openStarted(main, PhotoJustGalleryActivity::class.java)
        val grid = picker.findViewById<RecyclerView>(R.id.rv_gallery_pic)
        runUntil { grid.adapter?.itemCount == 2 }
        Posts.row(grid, 1).performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(files[1].path, shadowOf(picker).resultIntent.getStringExtra(PhotoJustGalleryActivity.EXTRA_PHOTO))
    }

    @Test
    fun withoutPhotosTheGalleryShowsTheCameraWhosePicturePreviewComesBack() {
        Posts.media()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val gallery = AppTest.open(PhotoGalleryActivity::class.java).also { runFor(1_000) }
        val camera = gallery.supportFragmentManager.fragments.filterIsInstance<CameraFragment>().single()
        assertTrue(camera.isVisible)
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.tv_photo_gallery_pic).visibility)
        // the camera's picture (saved by the fragment) is previewed, and "finish" hands it back
        camera.path = Posts.media("shot.png" to 0).single().path
        PhotoPreviewActivity.open(camera, camera.path!!)
        val preview = Posts.openStarted(gallery, PhotoPreviewActivity::class.java)
        preview.findViewById<View>(R.id.tv_common_toolbar_function).performClick()
        Posts.deliver(preview, gallery)
        assertTrue(gallery.isFinishing)
        assertEquals(camera.path, shadowOf(gallery).resultIntent.getStringExtra("paths"))
    }
}
