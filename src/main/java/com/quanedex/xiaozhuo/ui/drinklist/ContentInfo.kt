/*
 * Holds an image's id, size, and original, middle and thumbnail variants, all as nullable strings.
 */
package com.quanedex.xiaozhuo.ui.drinklist

data class ContentInfo(
    var image_height: String? = null,
    var image_id: String? = null,
    var image_middle: String? = null,
    var image_original: String? = null,
    var image_thumbnail: String? = null,
    var image_width: String? = null
)
