/*
 * Holds a coupon image's id, width, height and three image variants, all as strings.
 */
package com.quanedex.xiaozhuo.ui.gift

data class CouponImageInfo(
    val image_height: String,   // 144
    val image_id: String,   // 40663
    val image_middle: String,
    val image_original: String,
    val image_thumbnail: String,
    val image_width: String   // 530
)
