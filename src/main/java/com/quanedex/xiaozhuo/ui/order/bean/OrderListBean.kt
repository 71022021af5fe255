/*
 * Pairs a Data payload with nullable error_code and message fields.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class OrderListBean(
    public var data: Data? = null,
    public var error_code: Int? = null,
    public var message: String? = null
)
