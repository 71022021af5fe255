/*
 * Has the same six string fields as MainImageInfo, kept as a separate type.
 */
package com.quanedex.xiaozhuo.ui.smallclass

data class MainImageInfoX(
    val image_height: String,
    val image_id: String,
    val image_middle: String,
    val image_original: String,
    val image_thumbnail: String,
    val image_width: String
)
