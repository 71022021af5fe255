/*
 * One price option, with its display text, its type and a mutable selected value.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney

data class Price(
    val price_text: String,
    var selected: Int,
    val type: Int
)
