/*
 * Holds the text results of an order amount calculation, as returned by calculateAmount.
 */
package com.quanedex.xiaozhuo.ui.shoppingcart.vo

data class CalculateAmountData(
    val amount_remark: String,
    val goods_amount: String,
    val total_text: String
)
