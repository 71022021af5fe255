/*
 * Describes one entry of an order's order_button_list in DrinkOrderDetailData.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class DrinkOrderButton(
        val button_style_type: Int,
        val button_type: String,
        val text: String
)
