/*
 * Required width, height and URL of one image, none of which may be null.
 */
package com.quanedex.xiaozhuo.ui.freeadmission

data class ImageInfo(
    val height: Int,
    val image_url: String,
    val width: Int
)
