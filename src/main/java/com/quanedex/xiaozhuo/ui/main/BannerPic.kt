/*
 * Holds one banner's image paths, sizes and a video URL, all as non-null strings, so width, height
 * and size must be parsed before use as numbers.
 */
package com.quanedex.xiaozhuo.ui.main

data class BannerPic(
    val fdfs_path: String,
    val higo_path: String,
    val image_height: String,
    val image_id: String,
    val image_middle: String,
    val image_original: String,
    val image_path: String,
    val image_poster: String,
    val image_size: String,
    val image_src: String,
    val image_thumbnail: String,
    val image_width: String,
    val mfs_path: String,
    val video_url: String
)
