/*
 * Holds the response payload for the result page; all four fields are declared non-null.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.payresult

data class PayResultData(
    val button: Button,
    val icon: Icon,
    val text: String,
    val title: String
)
