package com.quanedex.xiaozhuo.ui.im.message

// 警告信息内容
data class WarningData(
        // 警告信息
        val warning_message: String,
        // 警告标题
        val warning_title: String
)
