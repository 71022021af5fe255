/*
 * Mutable holder for one image's width, height and image_original, all nullable strings that
 * default to null.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class ShakeImage(
    var image_width : String? = null,
    var image_height : String? = null,
    var image_original :String? = null
)
