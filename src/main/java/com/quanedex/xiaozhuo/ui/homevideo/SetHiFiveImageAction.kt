/*
 * Callback that puts a loaded Bitmap into an optional ImageView.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import android.graphics.Bitmap
import android.widget.ImageView

/**
 * 将加载好的图片设置到ImageView上。
 */
private class SetHiFiveImageAction(private val img: ImageView?) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // Does nothing when the view is null.
        img?.setImageBitmap(bitmap)
    }
}
