/*
 * Click action for a pager image: opens ImageWatcherActivity from the adapter's activity with all
 * image URIs, starting at this item's position.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.net.Uri
import android.view.View

import com.quanedex.xiaozhuo.utils.widget.previewphoto.ImageWatcherActivity

class ImageClickAction(private val adapter: InspirationDetailActivity.UltraPagerAdapter, val images: Array<Uri?>, private val position: Int) : (View) -> Unit {
    override fun invoke(it: View) {
        ImageWatcherActivity.open(adapter.activity, images, position)
    }
}
