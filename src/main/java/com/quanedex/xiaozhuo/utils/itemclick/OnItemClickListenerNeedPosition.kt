/*
 * Single row-click callback that also receives the item's position as an Int.
 */
package com.quanedex.xiaozhuo.utils.itemclick

import android.view.View

interface OnItemClickListenerNeedPosition<T> {
    fun onItemClick(itemBean: T, index: View, position: Int)
}
