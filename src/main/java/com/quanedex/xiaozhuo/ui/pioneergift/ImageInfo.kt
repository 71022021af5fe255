/*
 * Holds an image's url along with its integer width and height.
 */
package com.quanedex.xiaozhuo.ui.pioneergift

data class ImageInfo(
    val height: Int,
    val image_url: String,
    val width: Int
)
