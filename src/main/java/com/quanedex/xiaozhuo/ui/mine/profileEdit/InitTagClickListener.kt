/*
 * Adapts an optional (view, position) lambda to the tag layout's click listener, so a null lambda
 * makes taps do nothing.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View

import com.quanedex.xiaozhuo.ui.mine.profileEdit.tagflowlayout.FlowLayout
import com.quanedex.xiaozhuo.ui.mine.profileEdit.tagflowlayout.TagFlowLayout

class InitTagClickListener(private val func :((View,Int)->Unit)?) :  TagFlowLayout.OnTagClickListener{
    override fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean {
        func?.invoke(view,position)
        // Returning true marks the tap as handled, even when func is null.
        return true
    }
}
