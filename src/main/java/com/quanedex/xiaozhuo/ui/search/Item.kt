/*
 * Wraps a single non-null VideoInfo value in its video_info property.
 */
package com.quanedex.xiaozhuo.ui.search

data class Item(
    val video_info: VideoInfo
)
