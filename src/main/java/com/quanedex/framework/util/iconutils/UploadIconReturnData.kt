/*
 * Has the same fields as ImageInfo, but image_id and image_middle are non-null and must be given
 * at construction.
 */
package com.quanedex.framework.util.iconutils

data class UploadIconReturnData(
        var image_height: String? = null,
        var image_id: String,
        var image_middle: String,
        var image_thumbnail: String? = null,
        var image_width: String? = null,
        var image_original: String? = null
)
