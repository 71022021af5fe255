/*
 * Immutable holder of pending-payment values; the payable amount is kept as a string, not a
 * number.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class DrinkWaitPayInfo(
    val is_show: Int,
    val need_pay_text: String,
    val order_close_seconds: Int,
    val payable_amount: String
)
