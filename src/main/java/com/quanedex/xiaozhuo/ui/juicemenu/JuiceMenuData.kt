/*
 * Paged drink-list response: the items, paging counters and optional share info.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

import com.quanedex.xiaozhuo.utils.share.ShareData

data class JuiceMenuData(
    val list: List<JuiceItem>,
    val next: Int,
    val p: Int,
    val size: Int,
    val total: Int,
    val share_info: ShareData? = null
)
