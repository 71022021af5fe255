/*
 * Immutable image record pairing integer width and height with five string fields, all non-null.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationlist

data class ImageInfo(
    val image_height: Int,
    val image_id: String,
    val image_middle: String,
    val image_original: String,
    val image_thumbnail: String,
    val image_webp: String,
    val image_width: Int
)
