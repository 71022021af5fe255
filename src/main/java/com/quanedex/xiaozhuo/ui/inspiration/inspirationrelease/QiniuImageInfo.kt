/*
 * Immutable record of an image: hash, id, path and timestamps as strings, with height, width, size
 * and status as Int.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease

data class QiniuImageInfo (
    val image_ctime: String,
    val image_hash: String,
    val image_height: Int,
    val image_id: String,
    val image_mtime: String,
    val image_path: String,
    val image_size: Int,
    val image_status: Int,
    val image_width: Int
)
