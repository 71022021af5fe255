/*
 * initPage hides the album, finish and mode controls of the shared gallery layout. It then queries
 * MediaStore on a new thread for JPEG and PNG images sorted by date taken, newest first. The paths
 * come back through a Handler created in initPage, and showImages builds a PicAdapter over them
 * whose item click sets RESULT_OK and finishes.
 */
package com.quanedex.xiaozhuo.ui.photogallery

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.provider.MediaStore
import android.view.View

import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.GridLayoutManager

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.itemclick.OnItemClickListenerNeedPosition

import kotlinx.android.synthetic.main.fragment_photo_gallery.*

/**
 * Picks a single photo: shows every image on the device, newest first, and returns the tapped
 * one's path under EXTRA_PHOTO.
 */
class PhotoJustGalleryActivity : BaseActivity() {

    companion object {
        const val EXTRA_PHOTO = "photo_extra"
    }

    private val mCurImagePaths = mutableListOf<String>()
    // The Handler is created in initPage, on the thread that runs it, so results posted to it
    // reach the views on that thread.
    private lateinit var handler: Handler

    override fun getViewPage(): Int {
        return R.layout.fragment_photo_gallery
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    override fun initPage() {
        handler = Handler()
        tv_photo_gallery_cancel.clickDelay {
            finish()
        }
        tv_photo_gallery_title.text = getString(R.string.all_photo)
        view_album_arrow.visibility = View.GONE
        tv_photo_gallery_finish.visibility = View.GONE
        view_photo_gallery_main.visibility = View.GONE
        iv_photo_gallery_main.visibility = View.GONE
        cl_photo_gallery_main.visibility = View.GONE
        iv_photo_gallery_change_mode.visibility = View.GONE
        rv_gallery_pic.layoutManager = GridLayoutManager(this, 4)
        // The 12 is raw px, not dp.
        rv_gallery_pic.setPadding(0, 12, 0, 0)
        Thread(Runnable {
            val cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                arrayOf("image/jpeg", "image/png", "image/jpg"),
                MediaStore.Images.Media.DATE_TAKEN + " DESC"
            )
            val paths = mutableListOf<String>()
            // A null cursor just yields no paths, and the gallery shows an empty grid.
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)))
            }
            cursor?.close()
            handler.post {
                // The query can finish after the user has left, and a destroyed activity must not
                // touch its views or adapter.
                if (isDestroyed) return@post
                // Paths are added only inside this posted block, so the worker thread never
                // touches mCurImagePaths.
                mCurImagePaths.addAll(paths)
                showImages()
            }
        }).start()
    }

    private fun showImages() {
        rv_gallery_pic.adapter = PicAdapter(this).apply {
            type = "none"
            checkedNow = -1
            setOnClickListener(object : OnItemClickListenerNeedPosition<String> {
                override fun onItemClick(itemBean: String, index: View, position: Int) {
                    // The tapped path goes back to the caller under EXTRA_PHOTO. The cancel button
                    // finishes without setting a result, which the caller receives as
                    // RESULT_CANCELED.
                    setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_PHOTO, itemBean))
                    finish()
                }
            })
            setData(mCurImagePaths)
        }
    }
}
