/*
 * Bundles pending-payment fields: an integer show flag, need-pay text, payable amount string and
 * close delay in seconds.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class WaitPayInfo(
    val is_show: Int,
    val need_pay_text: String,
    val order_close_seconds: Int,
    val payable_amount: String
)
