package com.quanedex.xiaozhuo.ui.mine.bean

/**
 * One entry of MineOrangeBean.normal_list; every field defaults to null.
 */
data class Normal(
    /**
     * coin_image : {"width":0,"height":0,"url":""}
     * coin_title : 品享橙
     * num : 0
     */
    var coin_image: CoinImage? = null,
    var coin_title: String? = null,
    var num: Int? = null
)
