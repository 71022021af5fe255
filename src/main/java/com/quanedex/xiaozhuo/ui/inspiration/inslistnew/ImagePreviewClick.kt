/*
 * Click callback that opens the image watcher over the given image array, starting at the captured
 * position, using the context of the pager's parent adapter.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.net.Uri
import android.view.View

import com.quanedex.xiaozhuo.utils.widget.previewphoto.ImageWatcherActivity

import kotlin.jvm.internal.Lambda

/**
 * Opens the image preview at the clicked position.
 */
class ImagePreviewClick(private val pagerAdapter: InsListNewAdapter.ItemPagerAdapter, private val images: Array<Uri?>, private val position: Int) : Lambda<Unit>(1), Function1<View, Unit> {
    override fun invoke(it: View) {
        ImageWatcherActivity.open(pagerAdapter.adapter.context, images, position)
    }

}
