/*
 * Holds one share's title, description, icon, URL and integer type and card flags, plus an
 * embedded ShareCardIns; only the callback and image URL may be null.
 */
package com.quanedex.xiaozhuo.ui.search

import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.ShareCardIns

data class ShareInfo(
    val share_card: ShareCardIns,
    val share_desc: String,
    val share_icon: String,
    val share_title: String,
    val share_type: Int,
    val share_url: String,
    val is_card: Int,
    val top_title: String,
    val share_callback: String?,
    val share_image_url: String?
)
