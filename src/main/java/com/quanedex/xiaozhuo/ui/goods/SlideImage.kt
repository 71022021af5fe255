/*
 * Holds one slide image's size, id and three image variants, all as strings.
 */
package com.quanedex.xiaozhuo.ui.goods

data class SlideImage(
        val image_height: String,
        val image_id: String,
        val image_middle: String,
        val image_original: String,
        val image_thumbnail: String,
        val image_width: String
)
