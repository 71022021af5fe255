/*
 * Holds the content of the payment page: titles, button text, fee details, agreement and text
 * lines.
 */
package com.quanedex.xiaozhuo.ui.vipenter.paymoney

data class PayVipInfoData(
    var agreement: Agreement,
    var button_text: String,
    var fee_info: FeeInfo,
    var page_title: String,
    var first_become_member:Int,
    var text_list: List<String>,
    var title: String
)
