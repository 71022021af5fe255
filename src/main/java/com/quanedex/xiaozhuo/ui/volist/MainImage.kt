/*
 * Groups several URL strings for one image, with its dimensions kept as strings.
 */
package com.quanedex.xiaozhuo.ui.volist

data class MainImage(
    val image_height: String,
    val image_id: String,
    val image_middle: String,
    val image_original: String,
    val image_thumbnail: String,
    val image_width: String
)
