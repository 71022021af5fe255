/*
 * Holds an image URL with its integer width and height.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class Icon(
    val image_height: Int,
    val image_url: String,
    val image_width: Int
)
