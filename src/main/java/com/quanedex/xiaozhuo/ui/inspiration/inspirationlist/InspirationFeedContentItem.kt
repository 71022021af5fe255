/*
 * Groups two VideoInfo values, one ImageInfo and an integer item_type, all non-null.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationlist

data class InspirationFeedContentItem(
    val cover_video_info: VideoInfo,
    val image_info: ImageInfo,
    val item_type: Int,
    val video_info: VideoInfo
)
