/*
 * Image size and URL are all nullable strings, so callers must parse width and height.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class EmptyImageInfo(
    var image_width: String? = null,
    var image_height: String? = null,
    var image_url: String? = null
)
