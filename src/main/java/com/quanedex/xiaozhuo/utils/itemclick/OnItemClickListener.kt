/*
 * Row callbacks for item, avatar, delete and function clicks, each given the item and the clicked
 * View.
 */
package com.quanedex.xiaozhuo.utils.itemclick

import android.view.View

interface OnItemClickListener<T> {
    fun onItemClick(itemBean: T, index: View)
    fun onAvatarClick(itemBean: T, index: View)
    fun onDeleteClick(itemBean: T, index: View)
    fun onFuncClick(itemBean: T, index: View)
}
