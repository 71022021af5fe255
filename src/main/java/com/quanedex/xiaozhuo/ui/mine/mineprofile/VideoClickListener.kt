/*
 * Click handler that passes the photograph entry at its position in the activity's current header
 * data, together with that position, to startVideo.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

import android.view.View

class VideoClickListener(
    private val adapter: MineProfileActivity.UltraPagerAdapter,
    private val position: Int
) : (View) -> Unit {
    override fun invoke(it: View) {
        adapter.activity.startVideo(adapter.activity.mHeadData?.photograph?.get(position)!!, position)

    }
}
