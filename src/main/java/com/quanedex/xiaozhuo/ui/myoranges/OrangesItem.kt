package com.quanedex.xiaozhuo.ui.myoranges

/**
 * description: 我的小桔子
 */

data class OrangesItem(
    /**
     * account_id : 5
     * coin_text : 877.53
     * date : 2018/12/18 11:58:29
     * id : 11
     * type_text : 获得桔子积分
     */
    var account_id: Long? = null,
    var coin_text: String? = null,
    var date: String? = null,
    var id: Int? = null,
    var type_text: String? = null
)
