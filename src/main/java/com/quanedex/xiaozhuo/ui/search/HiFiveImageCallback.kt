/*
 * Shows a loaded bitmap in the given ImageView, and does nothing when the view is null.
 */
package com.quanedex.xiaozhuo.ui.search

import android.graphics.Bitmap
import android.widget.ImageView

/**
 * 图片加载成功之后的回调
 */
class HiFiveImageCallback(private val img: ImageView?) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        img?.setImageBitmap(bitmap)
    }
}
