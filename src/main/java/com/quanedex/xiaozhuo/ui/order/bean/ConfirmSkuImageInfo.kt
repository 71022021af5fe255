/*
 * Holds one image's id, three image strings and its width and height, each a nullable string
 * defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class ConfirmSkuImageInfo (var image_height: String? = null
        ,var image_id: String? = null
        ,var image_middle: String? = null
        ,var image_original: String? = null
        ,var image_thumbnail: String? = null
        ,var image_width: String? = null
)
