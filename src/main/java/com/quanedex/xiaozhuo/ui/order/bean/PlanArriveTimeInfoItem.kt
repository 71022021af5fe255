/*
 * A mutable option entry: two check flags that default to false, and a nullable id, text and
 * integer value.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class PlanArriveTimeInfoItem(
    var isCheck: Boolean = false,
    var isCheckId: Boolean = false,
    var id: Int? = null,
    var text: String? = null,
    var value: Int? = null
)
