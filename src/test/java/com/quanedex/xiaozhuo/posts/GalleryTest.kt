/*
 * Tests the photo pickers over a MediaStore provider that Posts.media fills with files under the
 * app's external DCIM folder. The first test starts the one-photo picker for a result and reads
 * the result from the picker's shadow. The second opens the gallery with no media, so its camera
 * tab shows. It then hands the camera view a picture built here, through its callbacks, and
 * follows that picture through the preview back into the gallery's result. Robolectric starts no
 * activity by itself, so Posts.openStarted opens each started screen and Posts.deliver carries
 * results back.
 */
package com.quanedex.xiaozhuo.posts

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.engine.CameraEngine
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.size.Size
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
import java.io.ByteArrayOutputStream

/** The gallery screens over the device's MediaStore: the one-photo picker, and the camera tab (no camera here) with its preview */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    @Test
    fun onePhotoPickerReturnsTheTappedPhoto() {
        // Two PNGs: g is 400 px wide and h is 500, both 300 high. Rows are listed newest first, so
        // g is row 0 and h is row 1.
        val files = Posts.media("g.png" to 0, "h.png" to 0)
        val main = AppTest.open(Main2Activity::class.java)
        // as the chat, QR code and membership screens ask for a photo
        main.startActivityForResult(Intent(main, PhotoJustGalleryActivity::class.java), 7)
        val picker = Posts.openStarted(main, PhotoJustGalleryActivity::class.java)
        val grid = picker.findViewById<RecyclerView>(R.id.rv_gallery_pic)
        runUntil { grid.adapter?.itemCount == 2 }
        // A single tap on a photo finishes the picker at once.
        Posts.row(grid, 1).performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // EXTRA_PHOTO carries the path of the tapped file, here h.png.
        assertEquals(files[1].path, shadowOf(picker).resultIntent.getStringExtra(PhotoJustGalleryActivity.EXTRA_PHOTO))
    }

    @Test
    fun withoutPhotosTheGalleryShowsTheCameraWhosePicturePreviewComesBack() {
        // No files: the provider answers every query with an empty cursor.
        Posts.media()
        // Storage and camera permissions are granted, so the gallery can query and the camera tab
        // can set up.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val gallery = AppTest.open(PhotoGalleryActivity::class.java).also { runFor(1_000) }
        // single() requires exactly one CameraFragment among the gallery's fragments.
        val camera = gallery.supportFragmentManager.fragments.filterIsInstance<CameraFragment>().single()
        assertTrue(camera.isVisible)
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.tv_photo_gallery_pic).visibility)
        // no camera here: the shutter asks the camera view, and its picture (400x300) arrives as the camera view hands it on
        camera.view!!.findViewById<View>(R.id.iv_photo_camera_shoot).performClick()
        // PictureResult.Stub's constructor is not public, so it is built by reflection. Its data
        // is a 400x300 JPEG at quality 90, and size, format and facing describe it.
        val shot = PictureResult.Stub::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance().apply {
            data = ByteArrayOutputStream().also { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            size = Size(400, 300); format = PictureFormat.JPEG; facing = Facing.BACK
        }
        val view = camera.view!!.findViewById<CameraView>(R.id.camera_view_photo)
        (CameraView::class.java.getDeclaredField("mCameraCallbacks").apply { isAccessible = true }.get(view) as CameraEngine.Callback).dispatchOnPictureTaken(shot)
        // the fragment keeps the middle square and previews it; "finish" hands it back
        runUntil { camera.path != null }
        // The middle square of a 400x300 picture is 300x300, so the saved file is 300 wide.
        assertEquals(300, BitmapFactory.decodeFile(camera.path).width)
        val preview = Posts.openStarted(gallery, PhotoPreviewActivity::class.java)
        preview.findViewById<View>(R.id.tv_common_toolbar_function).performClick()
        // The preview's finish sets its result. Delivering it to the gallery makes the gallery
        // finish with the path under "paths".
        Posts.deliver(preview, gallery)
        assertTrue(gallery.isFinishing)
        assertEquals(camera.path, shadowOf(gallery).resultIntent.getStringExtra("paths"))
    }
}
