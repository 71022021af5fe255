/*
 * Mutable holder of six image fields, sizes included, all strings and all null by default.
 */
package com.quanedex.xiaozhuo.ui.order.bean

class SkuImageInfo(
    var image_id: String? = null,
    var image_width: String? = null,
    var image_height: String? = null,
    var image_original: String? = null,
    var image_middle: String? = null,
    var image_thumbnail: String? =null
)
