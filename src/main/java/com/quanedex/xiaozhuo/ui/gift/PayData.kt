/*
 * Wraps a PayDataData payload with an optional is_need_pay integer that defaults to null.
 */
package com.quanedex.xiaozhuo.ui.gift

data class PayData(
    var data: PayDataData,
    var is_need_pay: Int? = null
)
