/*
 * Holds one video's media paths, its numeric id and its original dimensions, with video_path alone
 * allowed to be null.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationlist

data class VideoInfo(
    val video_first_frame: String,
    val video_gif_preview_path: String,
    val video_id: Int,
    val video_mp4_path: String,
    val video_mp4_preview_path: String,
    val image_webp: String,
    val video_original_height: Int,
    val video_original_width: Int,
    val video_original_path: String,
    val video_path: String?
)
