/*
 * Has the same three fields as ImageInfo but is a separate type, so the two never compare equal.
 */
package com.quanedex.xiaozhuo.ui.smallclass

data class ImageInfoX(
    val height: Int,
    val image_url: String,
    val width: Int
)
