/*
 * Pairs a title and description with a main image and four ImageInfoX wear entries.
 */
package com.quanedex.xiaozhuo.ui.drinklist

data class TopInfo(
    val desc: String,
    val image_info: ImageInfoX,
    val woman_wear_info: ImageInfoX,
    val woman_wear_selected_info: ImageInfoX,
    val man_wear_info: ImageInfoX,
    val man_wear_selected_info: ImageInfoX,
    val title: String
)
