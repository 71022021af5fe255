/*
 * Image address plus optional width and height, all nullable, null by default.
 */
package com.quanedex.xiaozhuo.ui.myoranges

data class Image(
    var image_height: Int? = null,
    var image_url: String? = null,
    var image_width: Int? = null
)
