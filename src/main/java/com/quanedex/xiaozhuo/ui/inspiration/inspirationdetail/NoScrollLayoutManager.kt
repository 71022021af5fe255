/*
 * A vertical linear layout manager that never scrolls vertically, so its list cannot scroll on its
 * own.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class NoScrollLayoutManager(
    val holder: InspirationDetailAdapter.InspirationDetailCommentViewHolder,
    context: Context
) :
    LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
