/*
 * Describes one image by id, three URL variants, and its size stored as strings.
 */
package com.quanedex.xiaozhuo.ui.goods

data class GoodsImage(
    val image_height: String,
    val image_id: String,
    val image_middle: String,
    val image_original: String,
    val image_thumbnail: String,
    val image_width: String
)
