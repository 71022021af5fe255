/*
 * Text labels for an order page's address, button, amount and quantity; each one defaults to null.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class PageConfig(
    var address_placeholder: String? = null,
    var address_title: String? = null,
    var button_text: String? = null,
    var payable_amount_text: String? = null,
    var quantity_text: String? = null
)
