/*
 * Matches MiddleTextImage field for field, including the positional order height, original, width.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class ShakeHandsImage(
    var image_height: String? = null,
    var image_original: String? = null,
    var image_width: String? = null
)
