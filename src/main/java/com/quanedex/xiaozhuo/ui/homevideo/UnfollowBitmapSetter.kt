/*
 * Used for any follow status other than 1; sets the bitmap on the fragment's follow image view, if
 * present.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import android.graphics.Bitmap

class UnfollowBitmapSetter(
    private val owner: FollowStatusObserver
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        owner.fragment.imgFollow?.setImageBitmap(bitmap)
    }
}
