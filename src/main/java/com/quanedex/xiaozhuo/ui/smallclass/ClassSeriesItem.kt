/*
 * Pairs a series id and url with an ImageInfo.
 */
package com.quanedex.xiaozhuo.ui.smallclass

data class ClassSeriesItem(
    val image_info: ImageInfo,
    val series_id: Int,
    val url: String
)
