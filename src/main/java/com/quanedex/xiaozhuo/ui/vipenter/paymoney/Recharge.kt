/*
 * A description together with the list of price options to choose from.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney

data class Recharge(
    val desc: String,
    val price_list: List<Price>
)
