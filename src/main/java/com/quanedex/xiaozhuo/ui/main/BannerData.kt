/*
 * Pairs one Banner with two Int flags, has_event and is_show_video.
 */
package com.quanedex.xiaozhuo.ui.main

data class BannerData(
    val banner: Banner,
    val has_event: Int,
    val is_show_video: Int
)
