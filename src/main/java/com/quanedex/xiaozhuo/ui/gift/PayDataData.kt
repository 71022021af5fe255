/*
 * Mutable holder for payment fields: only body must be supplied, and every other String property
 * is nullable, defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.gift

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
