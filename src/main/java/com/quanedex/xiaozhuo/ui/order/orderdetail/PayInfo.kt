/*
 * Immutable title-value pair whose is_copy flag is an Int, not a Boolean.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class PayInfo(
    val is_copy: Int,
    val title: String,
    val value: String
)
