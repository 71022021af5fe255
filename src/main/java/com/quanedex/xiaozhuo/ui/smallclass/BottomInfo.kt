/*
 * Wraps a single ImageInfo under the image_info key, nothing else.
 */
package com.quanedex.xiaozhuo.ui.smallclass

data class BottomInfo(
        val image_info: ImageInfo
)
