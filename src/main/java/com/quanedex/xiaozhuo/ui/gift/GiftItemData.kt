/*
 * Immutable data class for one gifted coupon: its ids, image and expiry, the presenting account's
 * id, name and avatar, and display and alert-button texts.
 */
package com.quanedex.xiaozhuo.ui.gift

data class GiftItemData(
    val account_id: Long,
    val batch_id: Long,
    val coupon_desc: String,
    val coupon_id: String,
    val coupon_image_info: CouponImageInfo,
    val coupon_name: String,
    val end_date: String,
    val present_account_id: Long,
    val present_avatar: String,
    val present_name: String,
    val end_date_text:String,
    val gift_text: String,
    val alert_button_left:String,
    val alert_button_right:String,
    val gift_hint_text:String
)
