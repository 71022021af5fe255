/*
 * Wraps a required PayDataData payload with an optional integer is_need_pay.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog

data class PayData(
    var data: PayDataData,
    var is_need_pay: Int? = null
)
