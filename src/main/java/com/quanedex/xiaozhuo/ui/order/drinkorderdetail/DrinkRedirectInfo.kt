/*
 * Every field is nullable, so readers must handle a missing icon, URL or title.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class DrinkRedirectInfo(
    val icon: Icon?,
    val redirect_url: String?,
    val title: String?,
)
