package com.quanedex.xiaozhuo.ui.mine.bean

import com.quanedex.xiaozhuo.ui.smallclass.MainImageInfo

/**
 * 我的播课列表项
 */
data class SmallClassOrderItem(
    val cancel: Cancel,
    val class_id: Long,
    val class_start_time: String,
    val class_title: String,
    val is_can_cancel: Boolean,
    val num: String,
    val order_id: Long,
    val pay_id: Long,
    val payable_amount: String,
    val status: Int,
    val status_text: String,
    val jump_url: String,
    val sub_image_info: MainImageInfo
)
