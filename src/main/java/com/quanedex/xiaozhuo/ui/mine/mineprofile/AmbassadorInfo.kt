/*
 * Holds an ImageInfo plus a nullable url string, so callers must handle a missing url.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

data class AmbassadorInfo(
    val image_info: ImageInfo,
    val url: String?
)
