/*
 * Holds an image URL and its pixel height and width, all nullable and defaulting to null.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class Icon(
    var image_height: Int? = null,
    var image_url: String? = null,
    var image_width: Int? = null
)
