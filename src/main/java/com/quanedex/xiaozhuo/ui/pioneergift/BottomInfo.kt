/*
 * Wraps the single image record held in a gift response's bottom_info.
 */
package com.quanedex.xiaozhuo.ui.pioneergift

data class BottomInfo(
    val image_info: ImageInfo
)
