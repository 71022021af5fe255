/*
 * Reports every vertical scroll change of a ScrollView to at most one listener, passing only the
 * new scrollY.
 */
package com.quanedex.xiaozhuo.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A ScrollView that reports each change of its vertical scroll position.
 */
class MyScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    interface OnScrollListener {
        fun onScroll(scrollY: Int)
    }

    private var onScrollListener: OnScrollListener? = null

    fun setOnScrollListener(onScrollListener: OnScrollListener?) {
        this.onScrollListener = onScrollListener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // The listener runs after the base class has handled the change. If no listener is set,
        // nothing is reported, and the horizontal and previous positions are dropped.
        onScrollListener?.onScroll(t)
    }
}
