/*
 * Repeats the size check after the delay, calling checkBorder only when checkSize returns false.
 */
package com.quanedex.xiaozhuo.ui.photogallery

/**
 * 展示主要图片任务完成
 */
internal class ShowMainImgDoneRunnable(private val task: ShowMainImgTask) : Runnable {
    override fun run() {
        if (!task.fragment.checkSize()) {
            task.fragment.checkBorder()
        }
    }
}
