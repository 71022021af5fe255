package com.quanedex.xiaozhuo.ui.vipenter.paymoney

/**
 * @describe 充值金额返回类
 */
data class PayChoiceBean(
    val button_text: String,
    val first_recharge: Int,
    val recharge_list: List<Recharge>,
    val title: String
)
