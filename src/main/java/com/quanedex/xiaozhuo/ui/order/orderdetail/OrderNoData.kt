/*
 * Wraps a single order number held as a string.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class OrderNoData (
        val order_no: String
)
