/*
 * Forwards a tap to the row's share icon by calling performClick on iv_ins_feed_new_share, which
 * runs whatever click listener that icon has.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.view.View
import android.widget.ImageView
import com.quanedex.xiaozhuo.R

internal class ShareClick(private val holder: InsListNewAdapter.InsListViewHolder):Function1<View, Unit> {
    override fun invoke(it: View) {
        holder.itemView.findViewById<ImageView>(R.id.iv_ins_feed_new_share).performClick()
    }
}
