/*
 * Topic list response: items, paging counters and header info.
 */
package com.quanedex.xiaozhuo.ui.talk

data class TalkDataBean(
        val list: List<TalkItem>,
        val next: Int,
        val p: Int,
        val size: Int,
        val top_info: TopInfo,
        val total: Int
)
