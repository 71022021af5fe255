/*
 * Describes one banner: its picture, text, start and end strings, link targets, share data and
 * optional video; every field except video_url is non-null.
 */
package com.quanedex.xiaozhuo.ui.main

data class Banner(
    val banner_end: String,
    val banner_id: String,
    val banner_pic: BannerPic,
    val banner_start: String,
    val banner_status: Int,
    val banner_text: String,
    val banner_type: Int,
    val event_id: Int,
    val event_type: Int,
    val group_id: String,
    val mtype: Int,
    val mvalue: Int,
    val position: Int,
    val scheme_url: String,
    val share: Share,
    val url_title: String,
    val wap_url: String,
    val video_url: String?
)
