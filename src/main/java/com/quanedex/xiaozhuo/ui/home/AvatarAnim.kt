package com.quanedex.xiaozhuo.ui.home

import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout
import com.quanedex.framework.util.ImageUtil

/**
 * Loads the accounts' avatars as bitmaps and, once every load has answered, runs
 * HomeAvatarAnim on them in list order. Avatars that fail to load are left out.
 */
class AvatarAnim {
    fun start(list: List<HomeAccountItem>, framelayout: FrameLayout, context: Context?) {
        val bitmaps = arrayOfNulls<Bitmap>(list.size)
        var answered = 0
        for (i in list.indices) {
            ImageUtil.getBitmapFailedNull(context!!, list[i].avatar) {
                bitmaps[i] = it
                answered++
                if (answered == list.size) {
                    HomeAvatarAnim().start(ArrayList(bitmaps.filterNotNull()), context, framelayout)
                }
            }
        }
    }
}
