package com.quanedex.xiaozhuo.ui.gift

/*
* 支付网关
 */
data class Gateway(
    val bank_code: String,   // ALIPAYWAPDIRECT
    val bank_img: String,
    val bank_name: String,   // 支付宝
    val desc: String,
    val is_selected: Int,   // 1
    val pm_code: String,   // pm_code_ALIPAYWAPDIRECT
    val sub_img: String
)
