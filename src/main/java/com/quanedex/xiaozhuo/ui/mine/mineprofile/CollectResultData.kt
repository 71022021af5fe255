/*
 * Carries a Float coin amount, message, integer flags and a nullable DialogInfo that may be
 * absent.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

data class CollectResultData(
    val coin: Float,
    val msg: String,
    val is_special: Int,
    val coin_type: Int,
    val dialog_info: DialogInfo?
)
