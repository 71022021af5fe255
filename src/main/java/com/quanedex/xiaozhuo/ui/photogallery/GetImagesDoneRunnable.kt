/*
 * Finishes folder loading through the fragment held by the completed GetImagesTask: it makes the
 * title bar toggle the album list according to albumFlag, then shows all images.
 */
package com.quanedex.xiaozhuo.ui.photogallery

import android.widget.LinearLayout
import com.quanedex.xiaozhuo.R

/**
 * 获取图片列表任务完成
 */
internal class GetImagesDoneRunnable(private val task: GetImagesTask) : Runnable {
    override fun run() {
        task.fragment.requireView().findViewById<LinearLayout>(R.id.ll_photo_gallery_title)
            .setOnClickListener {
                if (task.fragment.albumFlag) {
                    task.fragment.dismissAlbum()
                } else {
                    task.fragment.showAlbum()
                }
            }
        task.fragment.showAllImages()
    }
}
