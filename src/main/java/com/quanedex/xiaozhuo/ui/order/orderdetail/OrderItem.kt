/*
 * Groups an order's line items with one shared redirect info.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class OrderItem(
        val list: List<OrderItemData>,
        val redirect_info: RedirectInfo
)
