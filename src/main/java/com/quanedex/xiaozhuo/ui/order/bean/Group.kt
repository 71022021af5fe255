/*
 * Ties one ExpressInfo to its list of Sku entries, both required and read-only.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class Group(
    val express_info: ExpressInfo,
    val skus: List<Sku>
)
