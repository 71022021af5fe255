/*
 * Same fields as JumpImageInfo in another order, so positional constructor arguments differ.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class MiddleImage(
    var image_width: String? = null,
    var image_height: String? = null,
    var image_original: String? = null
)
