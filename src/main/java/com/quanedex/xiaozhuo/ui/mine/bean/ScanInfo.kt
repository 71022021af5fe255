package com.quanedex.xiaozhuo.ui.mine.bean

/**
 * 扫码工作信息
 */
data class ScanInfo(
    val image_height: Int,
    val image_url: String,
    val image_width: Int
)
