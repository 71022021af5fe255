/*
 * Holds one image's id, size and variant fields as nullable strings, so width and height need
 * parsing before arithmetic.
 */
package com.quanedex.xiaozhuo.ui.main

import java.io.Serializable

data class ImageInfo(
    var image_height: String? = null,
    var image_id: String? = null,
    var image_middle: String? = null,
    var image_original: String? = null,
    var image_thumbnail: String? = null,
    var image_width: String? = null
): Serializable
