/*
 * Holds a title-value pair and an Int is_copy field, none of them nullable.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class DrinkPayInfo(
    val is_copy: Int,
    val title: String,
    val value: String,
)
