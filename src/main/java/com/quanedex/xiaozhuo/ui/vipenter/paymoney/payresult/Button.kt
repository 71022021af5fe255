/*
 * Holds the result button's label, plus its redirect type and URL.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney.payresult

data class Button(
    val button_text: String? = null,
    val redirect_type: Int? = null,
    val redirect_url: String
)
