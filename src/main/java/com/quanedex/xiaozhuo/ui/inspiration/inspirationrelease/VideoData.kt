/*
 * Holds the string identifiers, hash, key and persistent ops of a video, plus an integer status.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease

data class VideoData(
    val persistent_id: String,
    val video_hash: String,
    val video_id: String,
    val video_key: String,
    val video_persistent_ops: String,
    val video_status: Int
)
