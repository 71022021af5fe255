/*
 * Holds one coupon entry that GiftListDialogAdapter renders as a list row.
 */
package com.quanedex.xiaozhuo.ui.gift

data class GiftItem(
    val batch_id: String,
    val coupon_amount: String,
    val coupon_desc: String,
    val coupon_image_info: CouponImageInfo,
    val coupon_name: String,
    val button_text:String
)
