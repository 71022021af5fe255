/*
 * Holds one SKU image's id, its middle, original and thumbnail strings, and its integer width and
 * height.
 */
package com.quanedex.xiaozhuo.ui.order.orderdetail

data class SkuImageInfo(
    val image_height: Int,
    val image_id: String,
    val image_middle: String,
    val image_original: String,
    val image_thumbnail: String,
    val image_width: Int
)
