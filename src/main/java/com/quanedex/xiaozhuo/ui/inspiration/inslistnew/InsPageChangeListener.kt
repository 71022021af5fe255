/*
 * Animates the height of a feed item's image pager toward the selected page's height and updates
 * the page indicator images. When a drag starts, onPageScrollStateChanged stores the pager's
 * current page in the shared insVpCurrItem ref, and onPageSelected compares that with the new
 * position to pick the starting height. Both heights come from the adapter's getImageRealHeight,
 * using the selected item's type for both pages. imageItemArrayList must hold one ImageView per
 * entry of feed.item_list, in the same order.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.animation.ValueAnimator
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedItem
import kotlin.jvm.internal.Ref

class InsPageChangeListener (private val holder: InsListNewAdapter.InsListViewHolder,private val insVpCurrItem: Ref.IntRef,private val feed: InspirationFeedItem, private val imageItemArrayList: ArrayList<*>) : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            insVpCurrItem.element = holder.itemView.findViewById<ViewPager>(R.id.ins_list_vp).currentItem
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // Throws if item_list is null, the position is out of range, or the item or its item_type
        // is null.
        val type = feed.item_list?.get(position)?.item_type!!
        // Moving forward from page 1 to 2 animates from page 1's height to page 2's; moving back
        // from 1 to 0 animates from page 1's height to page 0's. A page selected without a drag
        // compares against the last stored value.
        val animator = if (insVpCurrItem.element < position) {
            ValueAnimator.ofInt(
                holder.adapter.getImageRealHeight(position - 1, type, feed.item_list),
                holder.adapter.getImageRealHeight(position, type, feed.item_list)
            )
        } else {
            ValueAnimator.ofInt(
                holder.adapter.getImageRealHeight(position + 1, type, feed.item_list),
                holder.adapter.getImageRealHeight(position, type, feed.item_list)
            )
        }
        animator.duration = 300
        animator.addUpdateListener {
            val h = it.animatedValue as Int
            holder.itemView.findViewById<ViewPager>(R.id.ins_list_vp).run {
                val params = this.layoutParams
                params.height = h
                // Reassigning layoutParams makes the pager lay out again at the new height on each
                // animation frame.
                holder.itemView.findViewById<ViewPager>(R.id.ins_list_vp).layoutParams = params
            }
        }
        animator.start()
        for (i in feed.item_list!!.indices) {
            if (i == position) {
                (imageItemArrayList[i] as ImageView).setImageResource(R.drawable.ic_item_process_selected_white)
            } else {
                (imageItemArrayList[i] as ImageView).setImageResource(R.drawable.ic_item_process_unselected)
            }
        }

    }

}
