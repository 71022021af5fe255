/*
 * Runs after all image paths are loaded. When none were found, it clicks the camera tab and hides
 * the picture tab; in either case it then refreshes the grid through updateImages.
 */
package com.quanedex.xiaozhuo.ui.photogallery

import android.view.View
import android.widget.TextView
import com.quanedex.xiaozhuo.R

/**
 * 展示所有图片任务完成
 */
internal class ShowAllImagesDoneRunnable(private val task: ShowAllImagesTask) : Runnable {
    override fun run() {
        if (task.fragment.mCurImagePaths.size == 0) {
            (task.fragment.activity as PhotoGalleryActivity).findViewById<TextView>(R.id.tv_photo_gallery_camera)
                .performClick()
            val v =
                (task.fragment.activity as PhotoGalleryActivity).findViewById<TextView>(R.id.tv_photo_gallery_pic)
            v.visibility = View.GONE
        }
        task.fragment.updateImages()
    }
}
