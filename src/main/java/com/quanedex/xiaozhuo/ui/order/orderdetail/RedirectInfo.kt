/*
 * Redirect record in which icon, redirect_url and title may each be null.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class RedirectInfo(
    val icon: Icon?,
    val redirect_url: String?,
    val title: String?
)
