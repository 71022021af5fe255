/*
 * Describes one payment option: required bank_code and pm_code, every other field nullable with a
 * null default.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.paydialog

data class Gateway(
    var bank_code: String, var  bank_img: String? = null, var  bank_name: String? = null,
    var  desc: String? = null, var  is_selected: Int? = null, var  pm_code: String, var  sub_img: String? = null
)
