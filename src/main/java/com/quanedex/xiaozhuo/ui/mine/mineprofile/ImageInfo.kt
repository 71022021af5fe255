/*
 * Pairs an image URL string with its integer height and width.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

data class ImageInfo(
    val image_height: Int,
    val image_url: String,
    val image_width: Int
)
