package com.quanedex.xiaozhuo.ui.mine.bean

/**
 * 我的播课列表
 */
data class SmallClassOrderBean(
    val list: List<SmallClassOrderItem>,
    val next: Int,
    val p: Int,
    val size: Int,
    val total: Int
)
