/*
 * Holds every text, image and ranking value for one share card as strings, and is Serializable so
 * it can travel inside ShareData.
 */
package com.quanedex.xiaozhuo.utils.share

import java.io.Serializable

/**
 * Only share_url may be null, so numeric values such as energy_num and ranking_num must arrive as
 * non-null String text.
 */
data class ShareCardOrange(
    val account_id: String,
    val avatar: String,
    val card_desc: String,
    val energy_num: String,
    val energy_text: String,
    val image_url: String,
    val job: String,
    val nick_name: String,
    val qr_desc: String,
    val ranking_num: String,
    val ranking_text: String,
    val share_url: String?,
    val xz_desc: String,
    val xz_location:String,
    val card_desc_icon:String
):Serializable
//橙色能量卡
