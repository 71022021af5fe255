/*
 * Glide target that resizes the ImageView once a bitmap loads, so the image's longer side is at
 * most size pixels with its aspect ratio kept, then shows the bitmap. The view's tag must be set
 * to path.element before loading, or the result is dropped.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import kotlin.jvm.internal.Ref

class ImageSizeTarget(
    private val mIvImage: ImageView, private val path: Ref.ObjectRef<String>,
    private val size: Int
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // A view whose tag now holds another path, such as a recycled row, keeps its current
        // image.
        if (mIvImage.tag != path.element) {
            return
        }
        // Square images take the landscape branch.
        if (resource.height > resource.width) {
            if (resource.height < size) {
                mIvImage.layoutParams.height = resource.height
                mIvImage.layoutParams.width = resource.width
            } else {
                // Example with size 500: a 400x1000 bitmap gives ratio 2.5, height 500 and width
                // 200.
                val ratio = resource.height.toFloat() / resource.width.toFloat()
                mIvImage.layoutParams.height = size
                mIvImage.layoutParams.width = (size / ratio).toInt()
            }
        } else {
            if (resource.width < size) {
                mIvImage.layoutParams.height = resource.height
                mIvImage.layoutParams.width = resource.width
            } else {
                // Example with size 500: a 1000x400 bitmap gives ratio 0.4, width 500 and height
                // 200.
                val ratio = resource.height.toFloat() / resource.width.toFloat()
                mIvImage.layoutParams.width = size
                mIvImage.layoutParams.height = (size * ratio).toInt()
            }
        }
        mIvImage.setImageBitmap(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {

    }
}
