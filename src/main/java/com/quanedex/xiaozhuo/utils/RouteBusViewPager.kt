package com.quanedex.xiaozhuo.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager as tall as its current page: the adapter registers each page with
 * setViewForPosition, and resetHeight(position) resizes the pager to that page's content.
 */
class RouteBusViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private val mChildrenViews = HashMap<Int, View>()
    private var mCurrentPosition = 0

    fun setViewForPosition(view: View, position: Int) {
        mChildrenViews[position] = view
    }

    fun resetHeight(position: Int) {
        mCurrentPosition = position
        if (mChildrenViews.containsKey(position)) {
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = mChildrenViews[mCurrentPosition]
        if (child != null) {
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(child.measuredHeight, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
