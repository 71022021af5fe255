/*
 * Describes one action button shown for an order, with its style, type and label.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class OrderButton(
    val button_style_type: Int,
    val button_type: String,
    val text: String
)
