/*
 * Mutable holder for one video's id, frame, preview and file paths; every field has a default, so
 * an empty instance can be built.
 */
package com.quanedex.xiaozhuo.ui.homevideo.bean

data class VideoInfo(
    var isStart: Boolean = false,
    var video_first_frame: String? = null,
    var video_gif_preview_path: String? = null,
    var video_id: Int? = null,
    var video_mp4_path: String? = null,
    var video_mp4_preview_path: String? = null,
    var video_original_height: String? = null,
    var video_original_width: String? = null,
    var video_path: String? = null,

    )
