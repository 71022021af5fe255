/*
 * Holds an image's id, its size, and its middle, original and thumbnail values, all as strings.
 */
package com.quanedex.xiaozhuo.ui.smallclass

data class MainImageInfo(
    val image_height: String,
    val image_id: String,
    val image_middle: String,
    val image_original: String,
    val image_thumbnail: String,
    val image_width: String
)
