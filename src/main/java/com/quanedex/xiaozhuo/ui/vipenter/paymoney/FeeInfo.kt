/*
 * Holds a fee amount and its unit, both kept as strings.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney

data class FeeInfo(
    var amount: String,
    var unit: String
)
