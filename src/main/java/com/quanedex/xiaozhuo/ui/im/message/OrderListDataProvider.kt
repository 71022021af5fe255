/*
 * Each invoke builds a new holder for lists of OrderListItem.
 */
package com.quanedex.xiaozhuo.ui.im.message

import androidx.lifecycle.MutableLiveData

import com.quanedex.xiaozhuo.ui.order.bean.OrderListItem

private object OrderListDataProvider : Function0<MutableLiveData<List<OrderListItem>>> {
    override fun invoke(): MutableLiveData<List<OrderListItem>> = MutableLiveData<List<OrderListItem>>().apply {
        // Assigning value goes through setValue, which must run on the main thread, and leaves an
        // empty list instead of null.
        value = arrayListOf()
    }
}
