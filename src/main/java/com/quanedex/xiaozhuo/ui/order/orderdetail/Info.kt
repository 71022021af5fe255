/*
 * Holds receiver name, mobile and address, all nullable, so readers must handle null.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class Info(
    val receiver_address: String?,
    val receiver_mobile: String?,
    val receiver_name: String?
)
