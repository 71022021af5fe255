/*
 * Wraps a list of CoinData together with the integer counters next, p, size and total.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

data class CoinListData(
    val list: List<CoinData>,
    val next: Int,
    val p: Int,
    val size: Int,
    val total: Int
)
