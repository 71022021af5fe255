/*
 * Holds an image, a title and a description for a top section.
 */
package com.quanedex.xiaozhuo.ui.pioneergift

data class TopInfo(
    val image_info: ImageInfo,
    val desc: String,
    val title: String
)
