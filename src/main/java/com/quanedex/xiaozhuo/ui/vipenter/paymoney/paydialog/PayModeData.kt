/*
 * Carries the pay-mode reply for the dialog, and only gateway_list has no default, so it must be
 * supplied.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog

data class PayModeData (
    var amount: String? = null,
    var button_text: String? = null,
    var desc: String? = null,
    var gateway_list: List<Gateway>,
    var title: String? = null
)
