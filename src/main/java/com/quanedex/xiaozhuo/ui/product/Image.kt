/*
 * Holds an image's address together with its stated width and height.
 */
package com.quanedex.xiaozhuo.ui.product

data class Image(
    val image_height: Int,
    val image_url: String,
    val image_width: Int
)
