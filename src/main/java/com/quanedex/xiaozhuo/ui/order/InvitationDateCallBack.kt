/*
 * Keeps a single selection in a TimeAdapter list: choosing position p marks only that item
 * selected and clears all the others.
 */
package com.quanedex.xiaozhuo.ui.order

import com.quanedex.xiaozhuo.ui.order.adapter.TimeAdapter
import com.quanedex.xiaozhuo.ui.order.bean.TimeItem
import kotlin.jvm.internal.Ref

class InvitationDateCallBack<T>(private val data: List<T>, private val timeAdapter: TimeAdapter) : TimeAdapter.InvitationCallBack {
    override fun callBack(p: Int) {
        for (i in data.indices) {
            val bean = data[i] as TimeItem
            // If p is outside the list's indices, every item ends up unselected; each element must
            // be a TimeItem for the cast above.
            bean.isSelect = i == p
        }
        // The full refresh redraws both the newly selected row and the previously selected one.
        timeAdapter.notifyDataSetChanged()
    }
}
