/*
 * Click handler for one photo page: it opens the image_url of the photograph at its position,
 * taken from the activity's current header data, in ImageWatcherActivity.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

import android.view.View
import com.quanedex.xiaozhuo.utils.widget.previewphoto.ImageWatcherActivity

class PhotoClickListener(
    private val adapter: MineProfileActivity.UltraPagerAdapter,
    private val position: Int
) :
    (View) -> Unit {
    override fun invoke(it: View) {
        val context = adapter.activity
        val url = adapter.activity.mHeadData?.photograph?.get(position)?.image_url
        ImageWatcherActivity.open(context, url!!)

    }

}
