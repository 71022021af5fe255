/*
 * Generic click callbacks that pass the item of type T and the clicked view, which may be null.
 */
package com.quanedex.xiaozhuo.utils

import android.view.View

interface OnItemClickListener<T> {
    fun onItemClick(data: T, view: View?)

    fun onAvatarItemClick(data: T, view: View?)

    fun onFunctionItemClick(data: T,view: View?)

}
