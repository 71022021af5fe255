/*
 * Pins tagged descendants to the top of a NestedScrollView. onLayout collects the tagged views
 * afresh. Both onLayout and onScrollChanged then choose the tagged view that most recently passed
 * the scroll position, and dispatchDraw paints a second copy of that view at the top of the
 * viewport over the normal content.
 */
package com.quanedex.xiaozhuo.utils

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView

/**
 * A NestedScrollView in which descendants tagged "sticky" (android:tag="sticky") stay pinned to
 * the top once scrolled past it, until the next sticky view reaches the top.
 */
class StickyScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    private val stickyViews = ArrayList<View>()
    private var currentlyStickingView: View? = null

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The list is rebuilt on every layout pass so it never holds duplicates or views from an
        // older hierarchy.
        stickyViews.clear()
        if (childCount > 0) findStickyViews(getChildAt(0))
        updateStickingView()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        updateStickingView()
    }

    private fun findStickyViews(view: View) {
        // A tagged view is kept without searching inside it, so a tagged view nested in another
        // tagged view is never found.
        if (STICKY_TAG == view.tag) {
            stickyViews.add(view)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) findStickyViews(view.getChildAt(i))
        }
    }

    /** Top of view within the scrolled content. */
    private fun topInContent(view: View): Int {
        var top = view.top
        var ancestor = view.parent as? View
        // Adds up the tops of all ancestors below this view. For example, a view at top 20 inside
        // a child at top 300 gives 320.
        while (ancestor != null && ancestor != this) {
            top += ancestor.top
            ancestor = ancestor.parent as? View
        }
        return top
    }

    private fun updateStickingView() {
        var sticking: View? = null
        for (view in stickyViews) {
            // Chooses the lowest view whose top has reached scrollY. With tops 0 and 500, scrollY
            // 600 picks the view at 500, while scrollY 400 picks the one at 0.
            if (topInContent(view) <= scrollY && (sticking == null || topInContent(view) > topInContent(sticking))) {
                sticking = view
            }
        }
        // The view is redrawn only when the choice changes, including when no view sticks any
        // more.
        if (sticking != currentlyStickingView) {
            currentlyStickingView = sticking
            invalidate()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        currentlyStickingView?.let { view ->
            var left = view.left
            var ancestor = view.parent as? View
            while (ancestor != null && ancestor != this) {
                left += ancestor.left
                ancestor = ancestor.parent as? View
            }
            canvas.save()
            // The canvas is in content coordinates, so translating by scrollY puts the copy at the
            // visible top. Its left edge is the sum of the ancestors' lefts.
            canvas.translate(left.toFloat(), scrollY.toFloat())
            canvas.clipRect(0, 0, view.width, view.height)
            view.draw(canvas)
            canvas.restore()
        }
    }

    companion object {
        private const val STICKY_TAG = "sticky"
    }
}
