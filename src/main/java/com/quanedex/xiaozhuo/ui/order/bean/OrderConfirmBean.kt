package com.quanedex.xiaozhuo.ui.order.bean

/**
 * FileName: OrderConfirmBean
 */
data class OrderConfirmBean(
    var data: OrderConfirmData? = null,
    var error_code: Int? = null,
    var message: String? = null
)
