/*
 * Receives a decoded bitmap for a gallery position and lays it out in the square main area. It
 * records curBitmap and curIndex, then sizes the image view and the view_photo_gallery_main frame
 * from the bitmap's aspect ratio and currentMode. The outer layout is set square at screenWidth.
 * It runs checkSize and checkBorder immediately and again 50 ms later through
 * ShowMainImgDoneRunnable. Finally it sets hasBitmap and hides the default placeholder.
 */
package com.quanedex.xiaozhuo.ui.photogallery

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quanedex.xiaozhuo.R

/**
 * 展示主要图片任务
 */
internal class ShowMainImgTask(val fragment: PhotoGalleryFragment, private val position: Int) :
    (Bitmap) -> Unit {
    override fun invoke(it: Bitmap) {
        fragment.curBitmap = it
        fragment.curIndex = position
        // Portrait case: in oneOneMode the image width is screenWidth; otherwise it is screenWidth
        // divided by the capped ratio, and the height follows the real ratio. Example: a 1000x1250
        // bitmap with screenWidth 1000 gives a rate of 1.25, an image of 800x1000, and a frame of
        // 800 wide by 1000 tall. At a rate of 2, the width is about three quarters of screenWidth
        // and the height is twice that, taller than the frame.
        if (it.height > it.width) {
            val rate = it.height.toFloat() / it.width.toFloat()
            // ratio capped at 4:3 for the frame size
            val limitRate = if (rate > 1.3333334f) 1.3333334f else rate

            fragment.requireView().findViewById<ImageView>(R.id.iv_photo_gallery_main).layoutParams.width =
                if (fragment.currentMode == fragment.oneOneMode) fragment.screenWidth else (fragment.screenWidth / limitRate).toInt()
            fragment.requireView().findViewById<ImageView>(R.id.iv_photo_gallery_main).layoutParams.height =
                (fragment.requireView().findViewById<ImageView>(R.id.iv_photo_gallery_main).layoutParams.width * rate).toInt()

            // In portrait the frame is always screenWidth tall, and its width is computed the same
            // way as the image width.
            fragment.requireView().findViewById<View>(R.id.view_photo_gallery_main).layoutParams.height =
                fragment.screenWidth
            fragment.requireView().findViewById<View>(R.id.view_photo_gallery_main).layoutParams.width =
                if (fragment.currentMode == fragment.oneOneMode) fragment.screenWidth else (fragment.screenWidth / limitRate).toInt()
        } else {
            // Landscape or square case: this mirrors the portrait case on height, with the ratio
            // floored at 0.75. Example: a 1600x1000 bitmap with screenWidth 1000 gives a rate of
            // 0.625 and a limit of 0.75, so the image is 1200 wide and 750 tall, wider than the
            // 1000x750 frame.
            val rate = it.height.toFloat() / it.width.toFloat()
            // ratio floored at 3:4 for the frame size
            val limitRate = if (rate < 0.75f) 0.75f else rate

            fragment.requireView().findViewById<ImageView>(R.id.iv_photo_gallery_main).layoutParams.height =
                if (fragment.currentMode == fragment.oneOneMode) fragment.screenWidth else (fragment.screenWidth * limitRate).toInt()
            fragment.requireView().findViewById<ImageView>(R.id.iv_photo_gallery_main).layoutParams.width =
                (fragment.requireView().findViewById<ImageView>(R.id.iv_photo_gallery_main).layoutParams.height / rate).toInt()

            fragment.requireView().findViewById<View>(R.id.view_photo_gallery_main).layoutParams.height =
                if (fragment.currentMode == fragment.oneOneMode) fragment.screenWidth else (fragment.screenWidth * limitRate).toInt()
            fragment.requireView().findViewById<View>(R.id.view_photo_gallery_main).layoutParams.width =
                fragment.screenWidth

        }
        // The new layout params only take effect after requestLayout, which schedules a later
        // layout pass.
        fragment.requireView().findViewById<View>(R.id.view_photo_gallery_main).requestLayout()
        fragment.requireView().findViewById<ImageView>(R.id.iv_photo_gallery_main).requestLayout()
        fragment.requireView().findViewById<ImageView>(R.id.iv_photo_gallery_main)
            .setImageBitmap(it)
        fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_photo_gallery_main).layoutParams.height =
            fragment.screenWidth
        fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_photo_gallery_main).layoutParams.width =
            fragment.screenWidth
        fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_photo_gallery_main)
                .requestLayout()
        fragment.requireView().findViewById<ImageView>(R.id.iv_photo_gallery_main).x += 10000
        fragment.requireView().findViewById<ImageView>(R.id.iv_photo_gallery_main).y += 10000
        // This first check reads params that have only been requested so far;
        // ShowMainImgDoneRunnable repeats it after 50 ms.
        if (!fragment.checkSize()) {
            fragment.checkBorder()
        }
        fragment.requireView().findViewById<ImageView>(R.id.iv_photo_gallery_main)
            .postDelayed(ShowMainImgDoneRunnable(this@ShowMainImgTask), 50)
        fragment.hasBitmap = true
        fragment.requireView().findViewById<ImageView>(R.id.iv_photo_gallery_default).visibility =
            View.GONE
    }
}
