/*
 * Holds an image url with its integer height and width.
 */
package com.quanedex.xiaozhuo.ui.smallclass

data class ImageInfo(
    val height: Int,
    val image_url: String,
    val width: Int
)
