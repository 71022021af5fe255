/*
 * A LinearLayoutManager whose canScrollVertically always returns false, so the RecyclerView using
 * it does not scroll its own rows.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inslistnew

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 禁止纵向滚动
 */
class NonScrollLayoutManager(private val holder: InsListNewAdapter.InsListViewHolder, context: Context) :
    LinearLayoutManager(context) {


    override fun canScrollVertically(): Boolean {
        return false
    }
}
