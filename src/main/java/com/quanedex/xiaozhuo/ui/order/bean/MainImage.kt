/*
 * Describes one image by its paths, id and size variants; every field, dimensions included, is a
 * non-null String with no default, so each must be supplied.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class MainImage(
    val fdfs_path: String,
    val higo_path: String,
    val image_height: String,
    val image_id: String,
    val image_middle: String,
    val image_original: String,
    val image_path: String,
    val image_poster: String,
    val image_size: String,
    val image_thumbnail: String,
    val image_width: String,
    val mfs_path: String
)
