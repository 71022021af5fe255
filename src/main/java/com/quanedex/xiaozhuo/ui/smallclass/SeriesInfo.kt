/*
 * Pairs a series id and title with its ImageInfoX image data.
 */
package com.quanedex.xiaozhuo.ui.smallclass

data class SeriesInfo(
    val image_info: ImageInfoX,
    val series_id: Int,
    val title: String
)
