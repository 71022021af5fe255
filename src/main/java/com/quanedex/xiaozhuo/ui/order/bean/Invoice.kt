/*
 * Invoice display data: an Int show flag, text fields, two button labels and a URL, all nullable
 * with null defaults.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class Invoice(
    var is_show: Int? = null,
    var text: String? = null,
    var alter_content: String? = null,
    var button_left: String? = null,
    var button_right: String? = null,
    var url: String? = null
)
