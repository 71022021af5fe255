/*
 * Holds an image URL and its pixel size; each field is nullable with a null default.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class ImageInfo(
    var height: Int? = null,
    var width: Int? = null,
    var image_url: String? = null
)
