package com.quanedex.xiaozhuo.ui.splash

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * The row of guide page points: its ImageView children, one per page; the selected page's point shows
 * the selected image, the others the unselected one.
 */
class ProcessPointGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var selectedResId = 0
    private var unSelectedResId = 0

    fun setSelectedResId(resId: Int) {
        selectedResId = resId
    }

    fun setUnSelectedResId(resId: Int) {
        unSelectedResId = resId
    }

    fun selectIcon(position: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i) as? ImageView)?.setImageResource(if (i == position) selectedResId else unSelectedResId)
        }
    }
}
