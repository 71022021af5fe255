/*
 * Immutable holder nesting Datas and MlsUserinfos; has_coupon alone is an Int.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class HigoOrdetPayBean(
    val coupon_max_value: String,
    val data: Datas,
    val has_coupon: Int,
    val mls_flag: String,
    val mls_userinfo: MlsUserinfos,
    val pay_id: String
)
