/*
 * Single row-click callback that receives only the item and the clicked View.
 */
package com.quanedex.xiaozhuo.utils.itemclick

import android.view.View

interface OnItemClickListenerOnlyItem<T> {
    fun onItemClick(itemBean: T, index: View)
}
