/*
 * Immutable image reference that pairs a URL string with an integer width and height.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class Icon(
    val image_height: Int,
    val image_url: String,
    val image_width: Int
)
