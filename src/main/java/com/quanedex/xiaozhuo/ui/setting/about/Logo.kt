/*
 * Holds a logo image URL with its width and height; every field may be null.
 */
package com.quanedex.xiaozhuo.ui.setting.about

data class Logo(
    var image_height: Int? = null,
    var image_url: String? = null,
    var image_width: Int? = null
)
