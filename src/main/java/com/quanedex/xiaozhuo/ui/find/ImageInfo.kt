/*
 * Holds an image's id, width, height and thumbnail, middle and original variants, all nullable
 * strings defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.find

data class ImageInfo(
        var image_height: String? = null,
        var image_id: String? = null,
        var image_middle: String? = null,
        var image_original: String? = null,
        var image_thumbnail: String? = null,
        var image_width: String? = null
)
