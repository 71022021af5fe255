/*
 * Has the same fields as ImageInfo but is a separate type, so values of the two never compare
 * equal.
 */
package com.quanedex.xiaozhuo.ui.drinklist

data class ImageInfoX(
    val height: Int,
    val image_url: String,
    val width: Int
)
