/*
 * Puts a loaded bitmap into the fragment's stored follow image view, if one is set.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import android.graphics.Bitmap

class FollowBitmapSetter(
    private val owner: FollowStatusObserver
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        owner.fragment.imgFollow?.setImageBitmap(bitmap)
    }
}
