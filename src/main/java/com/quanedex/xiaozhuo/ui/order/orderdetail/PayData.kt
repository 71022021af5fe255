/*
 * Immutable payment parameters; every field, amounts included, is a String, so callers parse or
 * compare amounts themselves.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class PayData(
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
