package com.quanedex.xiaozhuo.ui.order.bean

/**
 * Description: 创建海购订单返回
 */
data class CreateHigoOrderBean (
    val coupon_max_value:String,
    val data: DataX,
    val group_buying_id:Int,
    val has_coupon:Int,
    val mls_flag:String,
    val xz_pay_success_url:String,
    val xz_pay_fail_url:String,
    val mls_userinfo: MlsUserinfo,
    val pay_id:String
)
