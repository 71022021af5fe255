/*
 * Immutable value holding one share's data; only share_callback and share_image_url may be null,
 * and every other field is required.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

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
