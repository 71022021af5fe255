/*
 * Holds goods and payable amounts as nullable strings, not numbers.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class AmountDrinkInfo(
    var goods_amount: String? = null,
    var payable_amount: String? = null
)
