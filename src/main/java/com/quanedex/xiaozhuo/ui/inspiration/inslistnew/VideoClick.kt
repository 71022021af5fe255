package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.view.View

import kotlin.jvm.internal.Lambda

/**
 * Forwards a click on a video page to the adapter's video callback.
 */
class VideoClick(private val pagerAdapter: InsListNewAdapter.ItemPagerAdapter, private val position: Int) : Lambda<Unit>(1), Function1<View, Unit> {
    /**
     * This passes the feed, the page position and the pager's adapterPosition; nothing happens if
     * onVideoClick is unset.
     */
    override fun invoke(it: View) {
        pagerAdapter.adapter.onVideoClick?.invoke(pagerAdapter.feed, position, pagerAdapter.adapterPosition)
    }
}
