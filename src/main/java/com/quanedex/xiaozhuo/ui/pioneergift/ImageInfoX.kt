/*
 * Same fields as ImageInfo; Category uses this type for its image.
 */
package com.quanedex.xiaozhuo.ui.pioneergift

data class ImageInfoX(
    val height: Int,
    val image_url: String,
    val width: Int
)
