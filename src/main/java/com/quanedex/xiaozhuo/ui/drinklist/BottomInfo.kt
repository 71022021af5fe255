/*
 * Holds the image info that DrinkListBean carries under bottom_info.
 */
package com.quanedex.xiaozhuo.ui.drinklist

data class BottomInfo(
    val image_info: ImageInfo
)
