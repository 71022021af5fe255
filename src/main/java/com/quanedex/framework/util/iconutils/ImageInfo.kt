/*
 * Holds an image's id, dimensions and other string fields, all nullable and null by default, so an
 * empty instance can be built.
 */
package com.quanedex.framework.util.iconutils

data class ImageInfo(
            var image_height: String? = null,
            var image_id: String? = null,
            var image_middle: String? = null,
            var image_thumbnail: String? = null,
            var image_width: String? = null,
            var image_original: String? = null
)
