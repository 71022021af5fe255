/*
 * Holds the image URL and its size, all nullable.
 */
package com.quanedex.xiaozhuo.ui.myoranges

data class OrangeImageInfo(
    var image_height: Int? = null,
    var image_url: String? = null,
    var image_width: Int? = null
)
