/*
 * Immutable record of an image's width, height and URL, all three kept as strings, not numbers.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease

data class ImageInfo (
    val image_width: String,
    val image_height: String,
    val image_url: String
)
