/*
 * Keeps the inspiration pager in step with page changes. When a drag starts it records the current
 * page in insVpCurrItem. When a page is selected it animates the pager's height from the
 * neighbouring page's image height to the new page's over 300 ms, and marks the matching progress
 * indicator.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.animation.ValueAnimator

import com.quanedex.xiaozhuo.R

class InspirationDetailPageChangeListener(private val activity: InspirationDetailActivity) : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            // 正在滚动
            androidx.viewpager.widget.ViewPager.SCROLL_STATE_DRAGGING -> {
                //记录当前的位置
                activity.insVpCurrItem = activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.ins_vp).currentItem
            }
        }
    }

    override fun onPageSelected(position: Int) {
        var animator: ValueAnimator
        // itemType comes from the new page and is also used for the neighbour's height. A missing
        // item list or type throws at the !! below.
        val itemType = activity.mHeadData?.item_list?.get(position)?.item_type
        // Example: dragging from page 1 to page 2 leaves insVpCurrItem at 1, which is less than 2,
        // so the animation starts from page 1's height. Moving back from 2 to 1 starts from
        // position + 1, which is page 2.
        if (activity.insVpCurrItem < position) {
            animator = ValueAnimator.ofInt(activity.getImageRealHeight(position - 1, itemType!!), activity.getImageRealHeight(position, itemType))
        } else {
            animator = ValueAnimator.ofInt(activity.getImageRealHeight(position + 1, itemType!!), activity.getImageRealHeight(position, itemType))
        }
        animator.duration = 300
        // Each frame writes the animated height into the pager's layoutParams, and assigning them
        // back makes the pager lay out again at that height.
        animator.addUpdateListener {
            val currentValue = it.animatedValue as Int
            val layoutParams = activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.ins_vp).layoutParams
            layoutParams.height = currentValue
            activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.ins_vp).layoutParams = layoutParams
        }
        animator.start()
        // The selected page's dot gets the selected drawable and every other dot gets the
        // unselected one. imageItemArrayList needs at least one entry per item.
        for (i in activity.mHeadData?.item_list?.indices!!) {
            if (i == position) {
                activity.imageItemArrayList[i].setImageResource(R.drawable.ic_item_process_selected_white)
            } else {
                activity.imageItemArrayList[i].setImageResource(R.drawable.ic_item_process_unselected)
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
}
