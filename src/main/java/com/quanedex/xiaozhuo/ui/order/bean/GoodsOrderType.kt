/*
 * Pairs a nullable list_type number with its text, both null by default.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class GoodsOrderType(
    var list_type: Int? = null,
    var text: String? = null,
)
