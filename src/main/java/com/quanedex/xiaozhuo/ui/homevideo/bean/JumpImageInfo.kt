/*
 * Holds image width, original and height as nullable strings, defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class JumpImageInfo(
    var image_width: String? = null,
    var image_original: String? = null,
    var image_height: String? = null
)
