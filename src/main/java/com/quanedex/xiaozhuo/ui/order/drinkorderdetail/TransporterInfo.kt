/*
 * Immutable holder that combines a non-null Icon and phone string with a title that may be null.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class TransporterInfo(
    val icon: Icon,
    val phone: String,
    val title: String?
)
