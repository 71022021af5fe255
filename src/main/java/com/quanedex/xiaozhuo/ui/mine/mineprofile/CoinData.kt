/*
 * Describes one coin entry by string id, integer type and delay, image, coin text and remark.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

data class CoinData(
    val coin_id: String,
    val coin_type: Int,
    val delay: Int,
    val coin_image: ImageInfo,
    val coin: String,
    val remark: String
)
