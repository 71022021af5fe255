/*
 * Serializable payment-mode record with a Gateway list and a Long order_no; serializing fails at
 * runtime unless Gateway is serializable too.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

import java.io.Serializable

data class PayModeData(
    val button_text: String,
    val desc: String,
    val gateway_list: List<Gateway>,
    val order_no: Long,
    val payable_amount: String,
    val amount: String,
    val title: String,
    val if_alert: Int,
    val order_id: String,
    val order_type: String,
): Serializable
