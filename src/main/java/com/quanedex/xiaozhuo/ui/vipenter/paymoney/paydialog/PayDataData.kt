/*
 * Carries payment order details; body is the only required field, and every other field is a
 * nullable String defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog

data class PayDataData(
    var bankcode: String? = null,
    var body: String,
    var orderamount: String? = null,
    var orderno: String? = null,
    var payamount: String? = null,
    var payid: String? = null,
    var pmcode: String? = null,
    var risklevel: String? = null,
    var sdk_support_flag: String? = null,
    var userid: String? = null
)
