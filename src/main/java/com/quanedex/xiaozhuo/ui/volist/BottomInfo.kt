/*
 * Immutable holder for one ImageInfo, which may be null.
 */
package com.quanedex.xiaozhuo.ui.volist

data class BottomInfo(val image_info: ImageInfo?)
