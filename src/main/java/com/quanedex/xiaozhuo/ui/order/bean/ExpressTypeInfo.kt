package com.quanedex.xiaozhuo.ui.order.bean

/**
 * 运送方式信息
 */
data class ExpressTypeInfo(
        var title: String? = null,
        var list: List<ExpressType>? = null//运送方式列表
)
