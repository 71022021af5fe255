/*
 * Holds goods, payable and shipping-fee amounts, each a nullable string.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class AmountInfo(
    var goods_amount: String? = null,
    var payable_amount: String? = null,
    var shipping_fee: String? = null
)
