/*
 * An immutable shop record with required name, id, city, coupon id, header, fee info and groups;
 * the coupon-info and discount lists are typed as Any, so their entries carry no declared
 * structure.
 */
package com.quanedex.xiaozhuo.ui.order.bean

data class Shop(
    val city_name: String,
    val fee_info: FeeInfo,
    val group_header: String,
    val groups: List<Group>,
    val shop_coupon_id: String,
    val shop_coupon_info: List<Any>,
    val shop_discount: List<Any>,
    val shop_id: String,
    val shop_name: String
)
