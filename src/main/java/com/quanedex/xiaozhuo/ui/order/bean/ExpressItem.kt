/*
 * Describes one express option; type and selection flag are nullable Ints defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class ExpressItem(
    var express_type: Int? = null,
    var text: String? = null,
    var selected: Int? = null
)
