/*
 * Top section of a VO response: banner, its link, and an image.
 */
package com.quanedex.xiaozhuo.ui.volist

data class TopInfo(
    val banner_info: ImageInfo?,
    val banner_url: String,
    val image_info: ImageInfo?
)
