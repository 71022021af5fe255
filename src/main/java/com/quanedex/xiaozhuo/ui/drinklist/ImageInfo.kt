/*
 * Immutable image record pairing a URL string with integer height and width.
 */
package com.quanedex.xiaozhuo.ui.drinklist

data class ImageInfo(
    val height: Int,
    val image_url: String,
    val width: Int
)
