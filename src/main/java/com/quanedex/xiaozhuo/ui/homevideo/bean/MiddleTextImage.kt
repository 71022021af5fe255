/*
 * Nullable image strings whose positional constructor order is height, original, width.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class MiddleTextImage(
    var image_height: String? = null,
    var image_original: String? = null,
    var image_width: String? = null
)
