/*
 * Pairs a list of item entries with their redirect info.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class DrinkOrderItem(
    val list: List<DrinkOrderItemData>,
    val redirect_info: DrinkRedirectInfo
)
