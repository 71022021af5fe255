/*
 * Wraps one optional VideoInfo; a default-constructed instance holds null.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class Item(
    var video_info: VideoInfo? = null
)
