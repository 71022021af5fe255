/*
 * Wraps a single BagImageInfo, exposed as the field image_info.
 */
package com.quanedex.xiaozhuo.ui.goods

data class BottomInfo(
    val image_info: BagImageInfo
)
