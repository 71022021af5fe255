package com.quanedex.xiaozhuo.utils.widget.video

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView

/**
 * The app's VideoView: it can show a picture (for example the first frame) behind the video
 * until playback covers it.
 */
class MyDKVideoView<P : AbstractPlayer> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView<P>(context, attrs, defStyleAttr) {

    fun setVideoBackground(bitmap: Bitmap?) {
        background = BitmapDrawable(resources, bitmap)
    }

    companion object {
        // Tags of the shared players in VideoViewManager
        const val TAG_HOME_LIST = "home_list"
        const val TAG_INS_LIST = "ins_list"
        const val TAG_SEARCH_LIST = "search_list"
        const val TAG_MINE = "mine"

        /**
         * Takes view out of its parent, if it has one, so it can be added to another container.
         */
        fun removeViewFormParent(view: View?) {
            (view?.parent as? ViewGroup)?.removeView(view)
        }
    }
}
