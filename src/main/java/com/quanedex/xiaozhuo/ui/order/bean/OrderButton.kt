package com.quanedex.xiaozhuo.ui.order.bean

/**
 * FileName: OrderButton
 */
data class OrderButton(
    var button_style_type: Int? = null,
    var button_type: String? = null,
    var text: String? = null
)
