/*
 * Holds the share text, icon, links and optional card; the link and card fields may be null.
 */
package com.quanedex.xiaozhuo.ui.goods

import com.quanedex.xiaozhuo.utils.share.VOShareCard

data class ShareInfo(
        val share_desc: String,
        val share_icon: String,
        val share_title: String,
        val share_url: String?,
        val share_url_mini_program: String?,
        val share_card: VOShareCard?

)
