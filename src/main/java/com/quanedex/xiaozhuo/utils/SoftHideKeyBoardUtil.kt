package com.quanedex.xiaozhuo.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * adjustResize does not always shrink the content when the keyboard opens (for example under a
 * translucent status bar). While the keyboard covers more than a quarter of the window, this sets
 * the content's height to the visible part of the window, so the focused input stays above it.
 */
class SoftHideKeyBoardUtil private constructor(activity: Activity) {
    private val mChildOfContent: View =
        (activity.findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(0)
    private val frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
    private var usableHeightPrevious = 0

    init {
        mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            val usableHeightSansKeyboard = mChildOfContent.rootView.height
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            frameLayoutParams.height = if (heightDifference > usableHeightSansKeyboard / 4) {
                // keyboard probably just became visible
                usableHeightNow
            } else {
                // keyboard probably just became hidden
                FrameLayout.LayoutParams.MATCH_PARENT
            }
            mChildOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }

    companion object {
        fun assistActivity(activity: Activity) {
            SoftHideKeyBoardUtil(activity)
        }
    }
}
