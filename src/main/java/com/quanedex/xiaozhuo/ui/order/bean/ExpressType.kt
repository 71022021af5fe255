package com.quanedex.xiaozhuo.ui.order.bean

/**
 * 运送方式
 */
data class ExpressType(
        var express_type: Int? = null,
        var text: String? = null,//文字说明
        var selected: Int? = null//已选择
)
