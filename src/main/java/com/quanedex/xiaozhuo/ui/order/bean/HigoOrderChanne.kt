package com.quanedex.xiaozhuo.ui.order.bean

/**
 * 支付渠道bean
 */
data class HigoOrderChanne(
    val button_text: String,
    val desc: String,
    val gateway_list: List<Gateway>,
    val help_list: List<Help>,
    val order_no: String,
    val pay_amount: String,
    val pay_fail_text: String,
    val pay_success_text: String,
    val pay_text: String,
    val payable_amount: String,
    val quality_guarantee_info: QualityGuaranteeInfo,
    val title: String
)
