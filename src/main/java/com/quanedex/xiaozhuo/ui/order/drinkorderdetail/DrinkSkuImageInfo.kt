/*
 * Holds an image id, its Int width and height, and thumbnail, middle and original image strings.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

data class DrinkSkuImageInfo(
    val image_height: Int,
    val image_id: String,
    val image_middle: String,
    val image_original: String,
    val image_thumbnail: String,
    val image_width: Int,
)
