/*
 * Holds an image URL together with its integer width and height.
 */
package com.quanedex.xiaozhuo.ui.goods

data class CustomerServiceImageInfo(
    val height: Int,
    val image_url: String,
    val width: Int
)
