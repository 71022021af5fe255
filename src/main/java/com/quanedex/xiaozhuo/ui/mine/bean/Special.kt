/*
 * Holds an optional coin image, coin title and count; each is mutable and defaults to null.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class Special(
    var coin_image: CoinImageX? = null,
    var coin_title: String? = null,
    var num: Int? = null
)
