/*
 * Holds a create-order reply: its data and an is_need_pay flag.
 */
package com.quanedex.xiaozhuo.ui.smallclass

data class SmallClassCreateOrder(
    val data: DataX,
    val is_need_pay: Int
)
