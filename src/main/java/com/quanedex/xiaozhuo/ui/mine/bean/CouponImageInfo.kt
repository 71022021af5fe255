/*
 * Holds one coupon image's id, width, height and original, middle and thumbnail variants as
 * nullable strings that default to null.
 */
package com.quanedex.xiaozhuo.ui.mine.bean

data class CouponImageInfo(
    // 高
    var image_height: String? = null,
    // 图片id
    var image_id: String? = null,
    // 中等
    var image_middle: String? = null,
    // 原图
    var image_original: String? = null,
    // 缩略图
    var image_thumbnail: String? = null,
    // 宽
    var image_width: String? = null
)
