/*
 * Gathers the title, text, icon, links and optional card payloads for one share action, with
 * share_card_type falling back to "0".
 */
package com.quanedex.xiaozhuo.utils.share

import java.io.Serializable

/**
 * Java serialization of this object succeeds only if any non-null share_card and share_card_orange
 * values are themselves Serializable.
 */
data class ShareData(
    val share_card: ShareCardJuice?,
    val share_desc: String,
    val share_icon: String,
    val share_title: String,
    val share_url: String?,
    val share_type: String,
    val share_card_type: String? = "0",//为默认值 0
    val share_card_orange: ShareCardOrange?,//橙色能量卡
    val share_url_mini_program: String,//小程序分享url
    val share_callback: String?,
    val top_title: String,
    val share_image_url: String?//要分享的长图
) :Serializable
