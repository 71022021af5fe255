/*
 * Holds an SKU image's id, its sizes as strings, and its middle, original and thumbnail versions.
 */
package com.quanedex.xiaozhuo.ui.shoppingcart.vo

data class SkuImage(
        val image_height: String,
        val image_id: String,
        val image_middle: String,
        val image_original: String,
        val image_thumbnail: String,
        val image_width: String
)
