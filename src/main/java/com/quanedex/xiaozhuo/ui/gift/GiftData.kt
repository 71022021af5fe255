/*
 * One page of gift items, with the counters p, next, size and total, and a title.
 */
package com.quanedex.xiaozhuo.ui.gift

data class GiftData(
    val list: List<GiftItem>,
    val next: Int,   // 1
    val p: Int,   // 1
    val size: Int,   // 1
    val title: String,   // testtt1
    val total: Int   // 2
)
