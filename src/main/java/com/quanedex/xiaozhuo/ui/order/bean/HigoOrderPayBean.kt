/*
 * Immutable holder for a payment's fields; every value, amounts and flags included, is a String.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class HigoOrderPayBean(
    val bankcode: String,
    val body: String,
    val orderamount: String,
    val orderno: String,
    val payamount: String,
    val payid: String,
    val pmcode: String,
    val risklevel: String,
    val sdk_support_flag: String,
    val userid: String
)
