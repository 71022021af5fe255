/*
 * Holds one video's id, status and original width and height as integers, plus non-null string
 * paths to its original, mp4, first-frame and gif, webp and mp4 previews.
 */
package com.quanedex.xiaozhuo.ui.search

data class VideoInfo(
    val status: Int,
    val video_first_frame: String,
    val video_gif_preview_path: String,
    val video_id: Int,
    val video_mp4_path: String,
    val video_mp4_preview_path: String,
    val video_original_height: Int,
    val video_original_path: String,
    val video_original_width: Int,
    val video_path: String,
    val video_webp_preview_path: String
)
