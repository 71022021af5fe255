/*
 * Has the same fields as ImageInfo: id, dimensions and three image variants, each a nullable
 * string defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.find

data class ImageInfoX(
        var image_height: String? = null,
        var image_id: String? = null,
        var image_middle: String? = null,
        var image_original: String? = null,
        var image_thumbnail: String? = null,
        var image_width: String? = null
)
