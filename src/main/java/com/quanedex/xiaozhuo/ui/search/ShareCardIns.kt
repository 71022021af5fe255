package com.quanedex.xiaozhuo.ui.search

import java.io.Serializable

/**
 * 分享名片的透传信息
 */
data class ShareCardIns(
        val avatar: String,
        val ctime: String,
        val image_url: String,
        val mark: String,
        val nick_name: String,
        val share_desc: String,
        val share_url: String
) : Serializable
