/*
 * Immutable receiver contact record in which every field is nullable, so callers must handle each
 * one being absent.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class Info(
    val receiver_address: String?,
    val receiver_mobile: String?,
    val receiver_name: String?
)
