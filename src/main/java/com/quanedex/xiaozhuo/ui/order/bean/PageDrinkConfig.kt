/*
 * Same labels as PageConfig, but with total_text in place of quantity_text; every field defaults
 * to null.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class PageDrinkConfig(
    var address_title: String? = null,
    var address_placeholder: String? = null,
    var button_text: String? = null,
    var payable_amount_text: String? = null,
    var total_text: String? = null
)
