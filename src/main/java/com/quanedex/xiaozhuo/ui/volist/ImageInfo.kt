/*
 * Holds an image URL together with its integer pixel width and height.
 */
package com.quanedex.xiaozhuo.ui.volist

data class ImageInfo(
    val height: Int,
    val image_url: String,
    val width: Int
)
