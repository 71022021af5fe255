/*
 * Refreshes the grid through updateImages once ShowImagesTask has filtered the paths.
 */
package com.quanedex.xiaozhuo.ui.photogallery

/**
 * 展示图片任务完成
 */
internal class ShowImagesDoneRunnable(private val task: ShowImagesTask) :
    Runnable {
    override fun run() {
        task.fragment.updateImages()
    }
}
