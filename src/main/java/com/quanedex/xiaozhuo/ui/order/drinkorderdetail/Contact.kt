/*
 * Immutable pair of a non-null phone string and DrinkOrderImageInfo, compared by value.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class Contact(
    val phone: String,
    val image_info: DrinkOrderImageInfo
)
