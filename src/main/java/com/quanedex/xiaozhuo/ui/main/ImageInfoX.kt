/*
 * Mirrors ImageInfo's six nullable string fields, but as a separate type, so converting between
 * them means copying each field.
 */
package com.quanedex.xiaozhuo.ui.main

import java.io.Serializable

data class ImageInfoX(
    var image_height: String? = null,
    var image_id: String? = null,
    var image_middle: String? = null,
    var image_original: String? = null,
    var image_thumbnail: String? = null,
    var image_width: String? = null
): Serializable
